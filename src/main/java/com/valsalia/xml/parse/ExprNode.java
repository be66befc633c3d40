package com.valsalia.xml.parse;

import com.valsalia.global.ObjectList;
import com.valsalia.xml.ValueMapper;
import com.valsalia.xml.XmlAttribute;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlUtils;

/**
 * A comma-separated expression sequence, as the XPath and XQuery parsers return it; it is the
 * list of its items, so that it also serves as an argument list. A node passes when it passes
 * one of the items; its value is the value of the only item, or the list of the items' values.
 */
public class ExprNode extends ObjectList implements ValueMapper {
  public ExprNode(Object first) {
    add(first);
  }

  /**
   * Appends item to the sequence and returns it.
   */
  public static ExprNode combine(ExprNode sequence, Object item) {
    sequence.add(item);
    return sequence;
  }

  @Override
  public boolean mapElement(XmlAttribute attribute, boolean flag) {
    for (int i = 0; i < size(); i++) {
      if (XmlUtils.matchesStepTest(attribute, get(i), flag)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean mapAttribute(XmlElement element, boolean flag) {
    for (int i = 0; i < size(); i++) {
      if (XmlUtils.matchesNameTest(element, get(i), flag)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Object attributeValue(XmlElement element, boolean flag) {
    if (size() == 1) {
      return XmlUtils.substituteIfMatch(element, get(0), flag);
    }
    ObjectList values = new ObjectList();
    for (int i = 0; i < size(); i++) {
      values.add(XmlUtils.substituteIfMatch(element, get(i), flag));
    }
    return values;
  }

  @Override
  public Object elementValue(XmlAttribute attribute, boolean flag) {
    if (size() == 1) {
      return XmlUtils.substituteIfMatchStep(attribute, get(0), flag);
    }
    ObjectList values = new ObjectList();
    for (int i = 0; i < size(); i++) {
      values.add(XmlUtils.substituteIfMatchStep(attribute, get(i), flag));
    }
    return values;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < size(); i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(get(i));
    }
    return sb.toString();
  }
}
