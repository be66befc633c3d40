/*
 * Turns each reduction of a shift-reduce XPath parser into a piece of an expression tree. The
 * reduce method receives a production number, the running ShiftReduceParser and its stack. It
 * reads that production's right-hand-side symbols as ActionResult entries counted back from top,
 * and builds a value through ExprNode, OperatorNode, BinaryNodeFactory, ExprFactory, ValueList,
 * XmlValueList or QName. It returns that value in a new ActionResult tagged with the rule's
 * number. Values pass between reductions only through the stack, so the nodes one reduction makes
 * become operands of later ones until production 0 stops the parser. Variable references and
 * function calls are rejected with XmlException instead of becoming nodes.
 */
package com.valsalia.xml.xpath;

import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;
import com.valsalia.xml.ExprFactory;
import com.valsalia.xml.NamedRef;
import com.valsalia.xml.QName;
import com.valsalia.xml.QualifiedName;
import com.valsalia.xml.ValueList;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.XmlValueList;
import com.valsalia.xml.parse.ExprNode;
import com.valsalia.xml.parse.OperatorNode;
import com.valsalia.xml.parse.BinaryNodeFactory;

/**
 * Keeps no parse state between calls. Everything reduce needs comes from its arguments, so the
 * same instance can serve successive reductions in any order the parser drives.
 */
class XPathParseActions {

	XPathCompiler parser;

	// nameType is not used yet
	private QualifiedName newName(String prefix, int nameType) throws XmlException {
		// Callers pass 3 for the value they call typeName and 0 or 2 otherwise. Whatever the
		// number, the result is a QName built from the text alone.
		return new QName(prefix);
	}

	/**
	 * Always throws, so any variable reference ends the parse at the point it is reduced. The
	 * Object return type lets case 91 use the call as if it produced an expression.
	 */
	private Object unsupportedVariable(NamedRef name) throws XmlException {
		throw new XmlException(2, "0A000", "Variable " + name + " doesn't be supported now");
	}

	/**
	 * Always throws when case 94 reduces a function call. The name reaches the message; the
	 * argument list does not.
	 */
	private Object unsupportedFunction(String prefix, ObjectList params) throws XmlException {
		throw new XmlException(2, "err:FTST0009", "Fucntion " + prefix + " doesn't be supported now");
	}

	// Runs the semantic action of production prodID and returns the reduced symbol.
	final public ActionResult reduce(int prodID, ShiftReduceParser parser, ObjectStack parseStack, int top) throws XmlException {

		// In each case, top is the stack index of the production's last symbol and top - k is the
		// symbol k places before it. Offsets a case skips are tokens its action does not need. The
		// int given to ActionResult is shared by all alternatives of one rule: cases 2 and 3 both
		// return 2, and cases 4 to 8 all return 3.
		switch (prodID) {
		// The expression sits one slot below top, so this production has one further symbol after
		// it. parser.stop() here calls the method parameter, which shadows the field of the same
		// name.
		case 0: {
			Object exprNode = null;
			//#action
			exprNode = ((ExprNode) ((ActionResult) parseStack.get(top - 1)).value);
			// accepting production, so stop the parse
			parser.stop();

			return new ActionResult(0, exprNode);
		}

		case 1: {
			Object exprNode = null;
			//#action
			exprNode = ((ExprNode) ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(1, exprNode);
		}

		// Starts a sequence by wrapping the first item in a fresh ExprNode, which case 3 can then
		// extend.
		case 2: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new ExprNode(exprNode);

			return new ActionResult(2, exprNode);
		}

		// The rule is left-recursive. top - 2 holds the ExprNode built so far by case 2 or 3, top
		// - 1 the separator, and top - 0 the next item. For three items the reductions run 2, then
		// 3, then 3, each combining onto the previous result.
		case 3: {
			Object exprNode = null;
			//#action
			exprNode = ExprNode.combine((ExprNode) ((ActionResult) parseStack.get(top - 2)).value, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(2, exprNode);
		}

		case 4: {
			Object exprNode = null;
			//#action
			ObjectList extParams = (ObjectList) ((ActionResult) parseStack.get(top - 2)).value;
			Object operand = ((ActionResult) parseStack.get(top - 0)).value;
			// The binding list is copied into a plain array before BinaryNodeFactory.create gets it.
			// Cases 4, 5 and 6 differ only in the operator code, which is 16, 18 or 19.
			Object params[] = new Object[extParams.size()];
			extParams.copyInto(params);
			exprNode = BinaryNodeFactory.create(16, params, operand);

			return new ActionResult(3, exprNode);
		}

		case 5: {
			Object exprNode = null;
			//#action
			ObjectList extParams = (ObjectList) ((ActionResult) parseStack.get(top - 2)).value;
			Object operand = ((ActionResult) parseStack.get(top - 0)).value;
			Object params[] = new Object[extParams.size()];
			extParams.copyInto(params);
			exprNode = BinaryNodeFactory.create(18, params, operand);

			return new ActionResult(3, exprNode);
		}

		case 6: {
			Object exprNode = null;
			//#action
			ObjectList extParams = (ObjectList) ((ActionResult) parseStack.get(top - 2)).value;
			Object operand = ((ActionResult) parseStack.get(top - 0)).value;
			Object params[] = new Object[extParams.size()];
			extParams.copyInto(params);
			exprNode = BinaryNodeFactory.create(19, params, operand);

			return new ActionResult(3, exprNode);
		}

		// This production has six symbols: the condition at top - 5, the second branch at top - 2
		// and the third at top - 0, with tokens in the other slots. OperatorNode receives the
		// three in that fixed order.
		case 7: {
			Object exprNode = null;
			//#action
			ExprNode condition = (ExprNode) ((ActionResult) parseStack.get(top - 5)).value;
			Object thenExpr = ((ActionResult) parseStack.get(top - 2)).value;
			Object elseExpr = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new OperatorNode(15, new Object[] { condition, thenExpr, elseExpr });

			return new ActionResult(3, exprNode);
		}

		// Single-symbol alternatives like this pass the child's value up unchanged under the
		// rule's own number. A value can climb several precedence levels without any new node
		// being made.
		case 8: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(3, exprNode);
		}

		// Starts the binding list. The name at top - 2 and the value at top - 0 become one
		// BinaryNodeFactory with code 71, held in a new ObjectList that cases 4 to 6 later copy
		// out.
		case 9: {
			Object exprNode = null;
			//#action
			NamedRef name = (NamedRef) ((ActionResult) parseStack.get(top - 2)).value;
			Object operand = ((ActionResult) parseStack.get(top - 0)).value;
			ObjectList params = new ObjectList();
			params.add(new BinaryNodeFactory(71, name, operand));
			return new ActionResult(4, params);
		}

		// Appends to the list found at top - 4 and returns that same list object, so bindings keep
		// source order. The symbols at top - 3 and top - 1 are tokens; the name is at top - 2 and
		// the value at top - 0.
		case 10: {
			Object exprNode = null;
			//#action
			ObjectList params = (ObjectList) ((ActionResult) parseStack.get(top - 4)).value;
			NamedRef name = (NamedRef) ((ActionResult) parseStack.get(top - 2)).value;
			Object operand = ((ActionResult) parseStack.get(top - 0)).value;
			params.add(new BinaryNodeFactory(71, name, operand));

			return new ActionResult(4, params);
		}

		case 11: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(5, exprNode);
		}

		// BinaryNodeFactory.create takes the operator code first, then the left operand from top -
		// 2 and the right from top - 0. Other cases call the constructor directly with the same
		// argument order.
		case 12: {
			Object exprNode = null;
			//#action
			exprNode = BinaryNodeFactory.create(12, ((ActionResult) parseStack.get(top - 2)).value, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(5, exprNode);
		}

		case 13: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(6, exprNode);
		}

		case 14: {
			Object exprNode = null;
			//#action
			exprNode = BinaryNodeFactory.create(11, ((ActionResult) parseStack.get(top - 2)).value, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(6, exprNode);
		}

		case 15: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(7, exprNode);
		}

		case 16: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			// Here the operator slot holds an ActionResult rather than a bare value. Cases 47 to
			// 61 pass up the whole token, and the code the scanner gave it becomes the node's
			// operator code. Cases 16, 17 and 18 share this shape but reduce through different
			// operator groups.
			ActionResult operator = (ActionResult) ((ActionResult) parseStack.get(top - 1)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			// The token at top - 1 arrives nested one level deeper than the operands. Its own
			// ActionResult is the value, so operator.code comes from the token and not from this
			// production.
			exprNode = new BinaryNodeFactory(operator.code, left, right);

			return new ActionResult(7, exprNode);
		}

		case 17: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			ActionResult operator = (ActionResult) ((ActionResult) parseStack.get(top - 1)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new BinaryNodeFactory(operator.code, left, right);

			return new ActionResult(7, exprNode);
		}

		case 18: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			ActionResult operator = (ActionResult) ((ActionResult) parseStack.get(top - 1)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new BinaryNodeFactory(operator.code, left, right);

			return new ActionResult(7, exprNode);
		}

		case 19: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(8, exprNode);
		}

		case 20: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			Object operator = ((ActionResult) parseStack.get(top - 1)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			// The node code is fixed at 41 here rather than read from the token at top - 1.
			exprNode = new BinaryNodeFactory(41, left, right);

			return new ActionResult(8, exprNode);
		}

		case 21: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(9, exprNode);
		}

		// Cases 22 and 23 are the two binary alternatives of rule 9, built with codes 1 and 2.
		// Cases 25 to 28 do the same for rule 13 with codes 3 to 6.
		case 22: {
			Object exprNode = null;
			//#action
			exprNode = BinaryNodeFactory.create(1, ((ActionResult) parseStack.get(top - 2)).value, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(9, exprNode);
		}

		case 23: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new BinaryNodeFactory(2, left, right);

			return new ActionResult(9, exprNode);
		}

		case 24: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(13, exprNode);
		}

		case 25: {
			Object exprNode = null;
			//#action
			exprNode = BinaryNodeFactory.create(3, ((ActionResult) parseStack.get(top - 2)).value, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(13, exprNode);
		}

		case 26: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new BinaryNodeFactory(4, left, right);

			return new ActionResult(13, exprNode);
		}

		case 27: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new BinaryNodeFactory(5, left, right);

			return new ActionResult(13, exprNode);
		}

		case 28: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new BinaryNodeFactory(6, left, right);

			return new ActionResult(13, exprNode);
		}

		case 29: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(14, exprNode);
		}

		case 30: {
			// Cases 30 and 31 are separate productions, and both build code 21 for rule 14.
			Object exprNode = null;
			//#action
			exprNode = BinaryNodeFactory.create(21, ((ActionResult) parseStack.get(top - 2)).value, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(14, exprNode);
		}

		case 31: {
			Object exprNode = null;
			//#action
			exprNode = BinaryNodeFactory.create(21, ((ActionResult) parseStack.get(top - 2)).value, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(14, exprNode);
		}

		case 32: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(15, exprNode);
		}

		// Rule 15 has two binary forms: case 33 builds code 22 through create and case 34 builds
		// code 23 with the constructor.
		case 33: {
			Object exprNode = null;
			//#action
			exprNode = BinaryNodeFactory.create(22, ((ActionResult) parseStack.get(top - 2)).value, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(15, exprNode);
		}

		case 34: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new BinaryNodeFactory(23, left, right);

			return new ActionResult(15, exprNode);
		}

		case 35: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(16, exprNode);
		}

		// Cases 36, 38, 40 and 42 each join the operands at top - 2 and top - 0 under one fixed
		// code, 42 to 45, each for its own rule.
		case 36: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new BinaryNodeFactory(42, left, right);

			return new ActionResult(16, exprNode);
		}

		case 37: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(17, exprNode);
		}

		case 38: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new BinaryNodeFactory(43, left, right);

			return new ActionResult(17, exprNode);
		}

		case 39: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(18, exprNode);
		}

		case 40: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new BinaryNodeFactory(44, left, right);

			return new ActionResult(18, exprNode);
		}

		case 41: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(20, exprNode);
		}

		case 42: {
			Object exprNode = null;
			//#action
			Object left = ((ActionResult) parseStack.get(top - 2)).value;
			Object right = ((ActionResult) parseStack.get(top - 0)).value;
			// Case 40 (castable) builds operator 44 and this case (cast) 45, as in XQuery.
			exprNode = new BinaryNodeFactory(45, left, right);

			return new ActionResult(20, exprNode);
		}

		case 43: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(21, exprNode);
		}

		// A prefix form: only the operand at top - 0 is read and wrapped with code 2. The leading
		// token is dropped.
		case 44: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(2, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(21, exprNode);
		}

		case 45: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(21, exprNode);
		}

		case 46: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(22, exprNode);
		}

		// The stack entry itself, not its value, becomes the value of the returned ActionResult.
		// The result is an outer ActionResult tagged 11 holding the token's ActionResult with its
		// code intact, which cases 16 to 18 cast back out.
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52: {
			Object exprNode = null;
			//#action
			exprNode = (ActionResult) parseStack.get(top - 0);

			return new ActionResult(11, exprNode);
		}

		// Same nesting as cases 47 to 52, for the operators grouped under rule 10.
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58: {
			Object exprNode = null;
			//#action
			exprNode = (ActionResult) parseStack.get(top - 0);

			return new ActionResult(10, exprNode);
		}

		// Same nesting again, for the three operators grouped under rule 12.
		case 59:
		case 60:
		case 61: {
			Object exprNode = null;
			//#action
			exprNode = (ActionResult) parseStack.get(top - 0);

			return new ActionResult(12, exprNode);
		}

		// Code 31 with a null operand is the form with no following step. Case 63 uses the same
		// code with the step at top - 0, and case 64 uses code 32.
		case 62: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(31, null);

			return new ActionResult(23, exprNode);
		}

		case 63: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(31, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(23, exprNode);
		}

		case 64: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(32, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(23, exprNode);
		}

		case 65: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(23, exprNode);
		}

		case 66: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(24, exprNode);
		}

		// Joins the path built so far at top - 2 with the next step at top - 0. Code 31 here and
		// 32 in case 68 are the same codes cases 63 and 64 use for a leading step.
		case 67: {
			Object exprNode = null;
			//#action
			exprNode = ValueList.withItem(((ActionResult) parseStack.get(top - 2)).value, 31, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(24, exprNode);
		}

		case 68: {
			Object exprNode = null;
			//#action
			exprNode = ValueList.withItem(((ActionResult) parseStack.get(top - 2)).value, 32, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(24, exprNode);
		}

		case 69: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(25, exprNode);
		}

		case 70: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(25, exprNode);
		}

		case 71: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(26, exprNode);
		}

		case 72: {
			Object exprNode = null;
			//#action
			exprNode = XmlValueList.wrapOrAppend(((ActionResult) parseStack.get(top - 3)).value, ((ExprNode) ((ActionResult) parseStack.get(top - 1)).value));

			return new ActionResult(26, exprNode);
		}

		case 73: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(27, exprNode);
		}

		case 74: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(27, exprNode);
		}

		case 75: {
			Object exprNode = null;
			//#action
			ActionResult axis = (ActionResult) parseStack.get(top - 1);
			Object step = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = ExprFactory.wrap(axis.symbol, step);

			return new ActionResult(28, exprNode);
		}

		case 76: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(28, exprNode);
		}

		case 77: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(29, exprNode);
		}

		case 78: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(76, ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(29, exprNode);
		}

		case 79: {
			Object exprNode = null;
			//#action
			ActionResult axis = (ActionResult) parseStack.get(top - 1);
			Object step = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = ExprFactory.wrap(axis.symbol, step);

			return new ActionResult(30, exprNode);
		}

		case 80: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(96, null);

			return new ActionResult(30, exprNode);
		}

		case 81: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(31, exprNode);
		}

		case 82: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(31, exprNode);
		}

		case 83: {
			Object exprNode = null;
			//#action
			String name = (String) ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = new QName(name);

			return new ActionResult(33, exprNode);
		}

		case 84: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(33, exprNode);
		}

		case 85: {
			// Codes 101 to 103 distinguish three forms of rule 34. Only 102 and 103 carry the
			// token's String.
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(101, null);

			return new ActionResult(34, exprNode);
		}

		case 86: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(102, (String) ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(34, exprNode);
		}

		case 87: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(103, (String) ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(34, exprNode);
		}

		case 88: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(35, exprNode);
		}

		case 89: {
			Object exprNode = null;
			//#action
			exprNode = XmlValueList.wrapOrAppend(((ActionResult) parseStack.get(top - 3)).value, ((ExprNode) ((ActionResult) parseStack.get(top - 1)).value));

			return new ActionResult(35, exprNode);
		}

		case 90: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(36, exprNode);
		}

		case 91: {
			Object exprNode = null;
			//#action
			exprNode = unsupportedVariable(((NamedRef) ((ActionResult) parseStack.get(top - 0)).value));

			return new ActionResult(36, exprNode);
		}

		case 92: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(36, exprNode);
		}

		case 93: {
			Object exprNode = null;
			//#action
			Object operand = ((ActionResult) parseStack.get(top - 0)).value;
			exprNode = ExprFactory.wrap(97, null);

			return new ActionResult(36, exprNode);
		}

		case 94: {
			Object exprNode = null;
			//#action
			exprNode = unsupportedFunction(((String) ((ActionResult) parseStack.get(top - 3)).value), ((ObjectList) ((ActionResult) parseStack.get(top - 1)).value));

			return new ActionResult(36, exprNode);
		}

		// The empty alternative reads no stack slot and yields null. Anything consuming rule 39
		// must therefore accept null as well as the ExprNode from case 96.
		case 95:
			return new ActionResult(39, null);

		case 96: {
			Object exprNode = null;
			//#action
			exprNode = ((ExprNode) ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(39, exprNode);
		}

		case 97: {
			Object exprNode = null;
			//#action
			ActionResult literal = (ActionResult) parseStack.get(top - 0);
			exprNode = ExprFactory.wrap(literal.symbol, literal.value);

			return new ActionResult(37, exprNode);
		}

		case 98: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(324, (Number) ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(37, exprNode);
		}

		case 99: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(323, (Number) ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(37, exprNode);
		}

		case 100: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(325, (String) ((ActionResult) parseStack.get(top - 0)).value);

			return new ActionResult(37, exprNode);
		}

		case 101: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(331, null);

			return new ActionResult(38, exprNode);
		}

		case 102: {
			Object exprNode = null;
			//#action
			exprNode = ((ExprNode) ((ActionResult) parseStack.get(top - 1)).value);

			return new ActionResult(38, exprNode);
		}

		case 103: {
			Object exprNode = null;
			//#action
			exprNode = (String) ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(19, exprNode);
		}

		case 104: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(111, (String) ((ActionResult) parseStack.get(top - 1)).value);

			return new ActionResult(19, exprNode);
		}

		case 105: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(219, null);

			return new ActionResult(40, exprNode);
		}

		case 106: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(40, exprNode);
		}

		case 107: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 1)).value;
			exprNode = ExprFactory.wrap(((ActionResult) parseStack.get(top - 0)).symbol, exprNode);

			return new ActionResult(40, exprNode);
		}

		case 108: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(41, exprNode);
		}

		case 109: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(269, null);

			return new ActionResult(41, exprNode);
		}

		case 110: {
			Object exprNode = null;
			//#action
			exprNode = newName((String) ((ActionResult) parseStack.get(top - 0)).value, 2);

			return new ActionResult(41, exprNode);
		}

		case 111: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(225, ((ActionResult) parseStack.get(top - 1)).value);

			return new ActionResult(32, exprNode);
		}

		case 112: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(201, ((ActionResult) parseStack.get(top - 1)).value);

			return new ActionResult(32, exprNode);
		}

		case 113: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(201, null);

			return new ActionResult(32, exprNode);
		}

		case 114: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(32, exprNode);
		}

		case 115: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(229, null);

			return new ActionResult(32, exprNode);
		}

		case 116: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(202, newName((String) ((ActionResult) parseStack.get(top - 1)).value, 0));

			return new ActionResult(32, exprNode);
		}

		case 117: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(229, null);

			return new ActionResult(32, exprNode);
		}

		case 118: {
			Object exprNode = null;
			//#action
			String name = (String) ((ActionResult) parseStack.get(top - 3)).value;
			String typeName = (String) ((ActionResult) parseStack.get(top - 1)).value;
			exprNode = BinaryNodeFactory.create(202, newName(name, 0), newName(typeName, 3));

			return new ActionResult(32, exprNode);
		}

		case 119: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(229, newName((String) ((ActionResult) parseStack.get(top - 1)).value, 3));

			return new ActionResult(32, exprNode);
		}

		case 120: {
			Object exprNode = null;
			//#action
			exprNode = ((ActionResult) parseStack.get(top - 0)).value;

			return new ActionResult(32, exprNode);
		}

		case 121: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(231, newName((String) ((ActionResult) parseStack.get(top - 1)).value, 0));

			return new ActionResult(32, exprNode);
		}

		case 122: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(379, null);

			return new ActionResult(32, exprNode);
		}

		case 123: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(228, (String) ((ActionResult) parseStack.get(top - 1)).value);

			return new ActionResult(32, exprNode);
		}

		case 124: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(228, (String) ((ActionResult) parseStack.get(top - 1)).value);

			return new ActionResult(32, exprNode);
		}

		case 125: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(227, null);

			return new ActionResult(32, exprNode);
		}

		case 126: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(226, null);

			return new ActionResult(32, exprNode);
		}

		case 127: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(224, null);

			return new ActionResult(32, exprNode);
		}

		case 128: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(233, null);

			return new ActionResult(42, exprNode);
		}

		// Rule 42 mirrors rule 32: code 233 with null or a type, and code 234 with a name or a
		// name and a type.
		case 129: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(234, newName((String) ((ActionResult) parseStack.get(top - 1)).value, 0));

			return new ActionResult(42, exprNode);
		}

		case 130: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(233, null);

			return new ActionResult(42, exprNode);
		}

		case 131: {
			Object exprNode = null;
			//#action
			String name = (String) ((ActionResult) parseStack.get(top - 3)).value;
			String typeName = (String) ((ActionResult) parseStack.get(top - 1)).value;
			exprNode = BinaryNodeFactory.create(234, newName(name, 0), newName(typeName, 3));

			return new ActionResult(42, exprNode);
		}

		case 132: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(233, newName((String) ((ActionResult) parseStack.get(top - 1)).value, 3));

			return new ActionResult(42, exprNode);
		}

		case 133: {
			Object exprNode = null;
			//#action
			String name = (String) ((ActionResult) parseStack.get(top - 4)).value;
			String typeName = (String) ((ActionResult) parseStack.get(top - 2)).value;
			QualifiedName elementName = newName(name, 2);
			QualifiedName elementType = newName(typeName, 3);
			exprNode = new OperatorNode(234, new Object[] { elementName, elementType, Boolean.TRUE });

			return new ActionResult(42, exprNode);
		}

		case 134: {
			Object exprNode = null;
			//#action
			exprNode = BinaryNodeFactory.create(233, newName((String) ((ActionResult) parseStack.get(top - 2)).value, 3), Boolean.TRUE);

			return new ActionResult(42, exprNode);
		}

		case 135: {
			Object exprNode = null;
			//#action
			exprNode = ExprFactory.wrap(235, newName((String) ((ActionResult) parseStack.get(top - 1)).value, 0));

			return new ActionResult(43, exprNode);
		}

		default:
			// Reached for any prodID that has no case above, which means the parse table and this
			// switch disagree.
			throw new XmlException("Invalid action number found in internal parse table");
		}
	}
}
