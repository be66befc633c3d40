package com.valsalia.xml.parse;

import com.valsalia.global.ObjectList;
import com.valsalia.xml.ValueMapper;
import com.valsalia.xml.XmlAttribute;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlUtils;

/**
 * A comma-separated expression sequence, as the XPath and XQuery parsers return it. A node passes
 * when it passes one of the items; its value is the value of the only item, or the list of the
 * items' values.
 */
public class ExprNode implements ValueMapper {
  protected ObjectList items = new ObjectList();

  public ExprNode(Object first) {
    items.add(first);
  }

  /**
   * Appends item to the sequence and returns it.
   */
  public static ExprNode combine(ExprNode sequence, Object item) {
    sequence.items.add(item);
    return sequence;
  }

  public int size() {
    return items.size();
  }

  public Object get(int i) {
    return items.get(i);
  }

  @Override
  public boolean mapElement(XmlAttribute attribute, boolean flag) {
    for (int i = 0; i < items.size(); i++) {
      if (XmlUtils.matchesStepTest(attribute, items.get(i), flag)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean mapAttribute(XmlElement element, boolean flag) {
    for (int i = 0; i < items.size(); i++) {
      if (XmlUtils.matchesNameTest(element, items.get(i), flag)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Object attributeValue(XmlElement element, boolean flag) {
    if (items.size() == 1) {
      return XmlUtils.substituteIfMatch(element, items.get(0), flag);
    }
    ObjectList values = new ObjectList();
    for (int i = 0; i < items.size(); i++) {
      values.add(XmlUtils.substituteIfMatch(element, items.get(i), flag));
    }
    return values;
  }

  @Override
  public Object elementValue(XmlAttribute attribute, boolean flag) {
    if (items.size() == 1) {
      return XmlUtils.substituteIfMatchStep(attribute, items.get(0), flag);
    }
    ObjectList values = new ObjectList();
    for (int i = 0; i < items.size(); i++) {
      values.add(XmlUtils.substituteIfMatchStep(attribute, items.get(i), flag));
    }
    return values;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < items.size(); i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(items.get(i));
    }
    return sb.toString();
  }
}
