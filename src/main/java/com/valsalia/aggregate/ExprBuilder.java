package com.valsalia.aggregate;

import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;

class ExprBuilder {
	SqlParser parser;

	/**
	 * Routine to execute actions associated with reduce transitions.
	 * 
	 * @param actionID
	 *            The ID of the action to be performed.
	 * @param parse
	 *            The parser.
	 * @param stack
	 *            The parser's stack.
	 * @param topOfStack
	 *            The index of the top of the stack.
	 * 
	 * @return A value to be pushed onto the parser's stack as a result of
	 *         performing the action.
	 * 
	 * @throws Exception if the action number is unknown
	 */

	public final ActionResult doAction(int actionID, ShiftReduceParser parse,
			ObjectStack stack, int topOfStack) throws Exception {
		switch (actionID) {
		case 0: {
			Object temp; 
			ObjectList v = (((ObjectList) (((ActionResult) (stack.get(topOfStack - 1))).value)));
			parse.stop();
			return new ActionResult(0, v);
		}

		case 1: {
			Object temp; 
			ObjectList v = (((ObjectList) (((ActionResult) (stack.get(topOfStack - 1))).value)));
			return new ActionResult(2, v);
		}

		case 2: {
			return new ActionResult(3, null);
		}

		case 3: {
			Object temp; 
			ObjectList v = (((ObjectList) (((ActionResult) (stack.get(topOfStack - 0))).value)));
			return new ActionResult(3, v);
		}

		case 4: {
			Object temp; 
			Object expr = (temp = ((ActionResult) (stack.get(topOfStack - 0))).value);
			ObjectList o =  new ObjectList();
			o.add(expr);
			return new ActionResult(4, o);
		}

		case 5: {
			Object temp; 
			ObjectList exprs = (((ObjectList) (((ActionResult) (stack.get(topOfStack - 2))).value)));
			Object expr = (temp = ((ActionResult) (stack.get(topOfStack - 0))).value);
			exprs.add(expr);
			return new ActionResult(4, exprs);
		}

		case 6: {
			Object temp; 
			String name = (((String) (((ActionResult) (stack.get(topOfStack - 0))).value)));
			return new ActionResult(1, name);
		}

		case 7: {
			Object temp; 
			Boolean X = (Boolean) (temp = Boolean.TRUE);
			return new ActionResult(1, X);
		}

		case 8: {
			Object temp; 
			Boolean X = (Boolean) (temp = Boolean.FALSE);
			return new ActionResult(1, X);
		}

		case 9: {
			Object temp; 
			Boolean X = (Boolean) (temp = null);
			return new ActionResult(1, X);
		}

		case 10: {
			Object temp; 
			Number x = (Number) (temp = ((ActionResult) (stack
					.get(topOfStack - 0))).value);
			return new ActionResult(1, x);
		}

		case 11: {
			Object temp; 
			Number x = (Number) (temp = ((ActionResult) (stack
					.get(topOfStack - 0))).value);
			return new ActionResult(1, x);
		}

		case 12: {
			Object temp; 
			ObjectList x = (((ObjectList) (((ActionResult) (stack
					.get(topOfStack - 0))).value)));
			return new ActionResult(1, x);
		}

		}

		throw new Exception("Invalid action number found in internal parse table");
	}

}
