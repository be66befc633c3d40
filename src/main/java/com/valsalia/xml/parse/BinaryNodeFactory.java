package com.valsalia.xml.parse;

import com.valsalia.xml.XmlAttribute;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlExpression;
import com.valsalia.xml.XmlUtils;

/**
 * An operator with a left and a right operand. "or" (12, 21) and "and" (11, 22) combine the
 * operands as tests; other operators combine their values through
 * XmlDocumentParser.evaluateOperator, and a node passes when that value is true.
 */
public class BinaryNodeFactory extends XmlExpression {
  protected int operator;
  protected Object left;
  protected Object right;

  public BinaryNodeFactory(int operator, Object left, Object right) {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  public static XmlExpression create(int operator, Object left, Object right) {
    return new BinaryNodeFactory(operator, left, right);
  }

  @Override
  public boolean mapElement(XmlAttribute attribute, boolean flag) {
    switch (operator) {
    case 21:
    case 12:
      return XmlUtils.matchesStepTest(attribute, left, flag) || XmlUtils.matchesStepTest(attribute, right, flag);
    case 22:
    case 11:
      return XmlUtils.matchesStepTest(attribute, left, flag) && XmlUtils.matchesStepTest(attribute, right, flag);
    }
    return Boolean.TRUE.equals(elementValue(attribute, flag));
  }

  @Override
  public boolean mapAttribute(XmlElement element, boolean flag) {
    switch (operator) {
    case 21:
    case 12:
      return XmlUtils.matchesNameTest(element, left, flag) || XmlUtils.matchesNameTest(element, right, flag);
    case 22:
    case 11:
      return XmlUtils.matchesNameTest(element, left, flag) && XmlUtils.matchesNameTest(element, right, flag);
    }
    return Boolean.TRUE.equals(attributeValue(element, flag));
  }

  @Override
  public Object attributeValue(XmlElement element, boolean flag) {
    return XmlDocumentParser.evaluateOperator(operator, XmlUtils.substituteIfMatch(element, left, flag), XmlUtils.substituteIfMatch(element, right, flag), flag);
  }

  @Override
  public Object elementValue(XmlAttribute attribute, boolean flag) {
    return XmlDocumentParser.evaluateOperator(operator, XmlUtils.substituteIfMatchStep(attribute, left, flag), XmlUtils.substituteIfMatchStep(attribute, right, flag), flag);
  }

  @Override
  public String toString() {
    return "(" + left + " " + operator + " " + right + ")";
  }
}
