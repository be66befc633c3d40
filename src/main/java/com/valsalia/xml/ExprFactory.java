/*
 * Represents a unary expression node made of a kind code and one operand, and matches it against
 * XML nodes through the ValueMapper methods. wrap builds nodes, but simplifies some kinds instead
 * of always allocating a new one. toString prints a prefix symbol for kinds 1, 2, 31, 32 and 76
 * before the operand text. When kind 31 or 32 wraps another ExprFactory, each mapping call is
 * passed to that inner node, so a chain of path prefixes resolves at the innermost step.
 */
package com.valsalia.xml;

public class ExprFactory implements ValueMapper {
   public int kind;
   public Object operand;

   // Unary plus and double negation collapse to the operand; a path prefix on a list is applied to its first item.
   public static Object wrap(int kind, Object operand) {
      switch(kind) {
      case 1:
         return operand;
      case 2:
         // Only a nested kind 2 collapses: wrap(2, wrap(2, x)) returns x, while a single wrap(2,
         // x) still builds a new node.
         if (operand instanceof ExprFactory && ((ExprFactory)operand).kind == 2) {
            return ((ExprFactory)operand).operand;
         }
         break;
      case 31:
      case 32:
         // Kind 31 or 32 over a non-empty ValueList wraps item 0 in place and returns the same
         // list. An empty list or any other operand falls through to the new node below.
         if (operand instanceof ValueList && ((ValueList)operand).size() > 0) {
            Object first = ((ValueList)operand).get(0);
            ((ValueList)operand).setItem(0, new ExprFactory(kind, first));
            return operand;
         }
      }

      return new ExprFactory(kind, operand);
   }

   protected ExprFactory(int kind, Object operand) {
      this.kind = kind;
      this.operand = operand;
   }

   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      switch(this.kind) {
      case 1:
         buffer.append('+');
         break;
      case 2:
         buffer.append('-');
         break;
      case 31:
         buffer.append('/');
         break;
      case 32:
         buffer.append('/');
         buffer.append('/');
         break;
      case 76:
         buffer.append('@');
      }

      // A null operand prints only the prefix, so kind 32 with a null operand gives "//".
      if (this.operand != null) {
         buffer.append(this.operand.toString());
      }

      return buffer.toString();
   }

   @Override
   public boolean mapElement(XmlAttribute attribute, boolean flag) {
      if ((this.kind == 31 || this.kind == 32) && this.operand instanceof ExprFactory) {
         return ((ExprFactory)this.operand).mapElement(attribute, flag);
      } else {
         // Apart from delegating path prefixes, only kind 76 can match here.
         return this.kind == 76 ? XmlUtils.matchesStepTest(attribute, this.operand, flag) : false;
      }
   }

   @Override
   public boolean mapAttribute(XmlElement element, boolean flag) {
      if ((this.kind == 31 || this.kind == 32) && this.operand instanceof ExprFactory) {
         return ((ExprFactory)this.operand).mapAttribute(element, flag);
      } else {
         // The rule is inverted here: kind 76 never matches, and every other kind uses the name
         // test.
         return this.kind == 76 ? false : XmlUtils.matchesNameTest(element, this.operand, flag);
      }
   }

   @Override
   public Object elementValue(XmlAttribute attribute, boolean flag) {
      if ((this.kind == 31 || this.kind == 32) && this.operand instanceof ExprFactory) {
         return ((ExprFactory)this.operand).elementValue(attribute, flag);
      } else {
         return this.kind == 76 ? XmlUtils.substituteIfMatchStep(attribute, this.operand, flag) : null;
      }
   }

   @Override
   public Object attributeValue(XmlElement element, boolean flag) {
      if ((this.kind == 31 || this.kind == 32) && this.operand instanceof ExprFactory) {
         return ((ExprFactory)this.operand).attributeValue(element, flag);
      } else {
         // For kind 76 the element resolves the attribute value itself and receives the kind code;
         // every other kind substitutes only on a name match.
         return this.kind == 76 ? element.getAttributeValue(this.operand, this.kind, flag) : XmlUtils.substituteIfMatch(element, this.operand, flag);
      }
   }

   /**
    * True only when the innermost node, after following path prefixes, is kind 76.
    */
   public boolean isLeaf() {
      if ((this.kind == 31 || this.kind == 32) && this.operand instanceof ExprFactory) {
         return ((ExprFactory)this.operand).isLeaf();
      } else {
         return this.kind == 76 ? true : false;
      }
   }
}
