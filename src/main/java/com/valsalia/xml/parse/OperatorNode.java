package com.valsalia.xml.parse;

import com.valsalia.global.ObjectList;
import com.valsalia.xml.ExprFactory;
import com.valsalia.xml.ValueMapper;
import com.valsalia.xml.XmlAttribute;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlUtils;

/**
 * ValueMapper implementation primitive.
 * Combines a list of operands with a single operator.
 */
public class OperatorNode implements ValueMapper {
  public OperatorNode(int operator, Object[] operands) {
    this.operator=operator;
    this.operands=operands;
  }

  /**
   * Adds operands of same or aequivalent operator to a list.
   */
  protected boolean collect(int op, Object into, boolean insertFlag) {
    // Flattens only when the operator matches; otherwise the caller keeps the nested form.
    if (op==operator) {
      ObjectList objectlist=new ObjectList();
      collectInto(objectlist,op,into);
      if (insertFlag) {
        // insertFlag decides whether this node's operands come after the collected ones or before
        // them.
        objectlist.appendFrom(operands,0);
      }
      else {
        objectlist.insertRange(0,operands,0,operands.length);
      }
      operands=objectlist.toArray();
      return true;
    }
    return false;
  }

  /**
   * Collects operands of same or aequivalent operator.
   * The order of operands is left to right.
   */
  private static void collectInto(ObjectList objectlist, int op, Object o) {
    // Walks through nested nodes that share the same operator; any other operand is added as it
    // is.
    if (o instanceof ExprFactory) {
      ExprFactory acf=(ExprFactory)o;
      if (acf.kind==op) {
        collectInto(objectlist,op,acf.operand);
        return;
      }
    }
    else
    if (o instanceof BinaryNodeFactory) {
      BinaryNodeFactory binarynodefactory=(BinaryNodeFactory)o;
      if (binarynodefactory.operator==op) {
        collectInto(objectlist,op,binarynodefactory.left);
        collectInto(objectlist,op,binarynodefactory.right);
        return;
      }
    }
    else
    if (o instanceof OperatorNode) {
      OperatorNode onode=(OperatorNode)o;
      if (onode.operator==op) {
        for (int i=0;i<onode.operands.length;i++) {
          collectInto(objectlist,op,onode.operands[i]);
        }
        return;
      }
    }
    objectlist.appendFrom(new Object[] {o},0);
  }

  /**
   * Tests the operands against the node, combining the results by the operator.
   */
  @Override
  public boolean mapElement(XmlAttribute attribute, boolean flag) {
    // Operators 21 and 12 return true on the first match; 22 and 11 return false on the first
    // miss. Any other operator, or an empty list, gives true.
    for (int i=0; i<operands.length; i++) {
      if (XmlUtils.matchesStepTest(attribute,operands[i],flag)) {
        switch (operator) {
        case 21: // '\025'
        case 12: // '\f'
          return true;
        }
      }
      else {
        switch (operator) {
        case 22: // '\026'
        case 11: // '\013'
          return false;
        }
      }
    }
    return operands.length==0 || (operator!=21 && operator!=12);
  }

  /**
   * Tests the operands against the node, combining the results by the operator.
   */
  @Override
  public boolean mapAttribute(XmlElement element, boolean flag) {
    for (int i=0; i<operands.length; i++) {
      if (XmlUtils.matchesNameTest(element,operands[i],flag)) {
        switch (operator) {
        case 21: // '\025'
        case 12: // '\f'
          return true;
        }
      }
      else {
        switch (operator) {
        case 22: // '\026'
        case 11: // '\013'
          return false;
        }
      }
    }
    return operands.length==0 || (operator!=21 && operator!=12);
  }

  /**
   * Evaluates the operands against the node and combines them by the operator.
   */
  @Override
  public Object attributeValue(XmlElement element, boolean flag) {
    // Folds from left to right, so operand order matters for non-commutative operators. The method
    // expects at least one operand.
    Object obj=XmlUtils.substituteIfMatch(element,operands[0],flag);
    for (int i=1;i<operands.length;i++) {
      obj=XmlDocumentParser.evaluateOperator(operator,obj,XmlUtils.substituteIfMatch(element,operands[i],flag),flag);
    }
    return obj;
  }

  /**
   * Evaluates the operands against the node and combines them by the operator.
   */
  @Override
  public Object elementValue(XmlAttribute attribute, boolean flag) {
    Object obj=XmlUtils.substituteIfMatchStep(attribute,operands[0],flag);
    for (int i=1;i<operands.length;i++) {
      obj=XmlDocumentParser.evaluateOperator(operator,obj,XmlUtils.substituteIfMatchStep(attribute,operands[i],flag),flag);
    }
    return obj;
  }

  protected int operator;
  protected Object operands[]=null;
}
