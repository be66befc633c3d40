/*
 * Runs the reduction actions of a shift-reduce parser that collects numbers and strings into a
 * flat array. The element rules start or extend an ObjectList tagged 2, a wrapping rule turns that
 * list into an Object[] tagged 1, and the top rule passes the array on as tag 0 and stops the
 * parser.
 */
package com.valsalia.json.parse;

import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;

class ParseActions {
    JsonArrayParser          parser;             // The parser these actions belong to

    /**
     * Chooses the case by actionNumber. Each case reads its operands from doStack at offsets
     * counted back from doStackPopCount, casts them to the type that its rule produces, and
     * returns them wrapped in a new ActionResult. An operand of another type fails with
     * ClassCastException.
     */
    public final ActionResult performAction (int actionNumber, ShiftReduceParser p, ObjectStack doStack, int doStackPopCount) throws Exception {
        switch(actionNumber) {
            // Passes the finished array through unchanged and calls p.stop() before returning, so
            // parsing ends with this reduction.
            case 0: {
                Object[] result = null;
                ActionResult doItem1 = (ActionResult)doStack.get(doStackPopCount - 1);
                Object[] doResult = (Object[])doItem1.value;
                p.stop();return new ActionResult(0, doResult);
            }

            // Converts the collected ObjectList into the Object[] that case 0 casts back out.
            case 1: {
                Object[] result = null;
                ActionResult doItem1 = (ActionResult)doStack.get(doStackPopCount - 1);
                ObjectList __json_doResult = (ObjectList)doItem1.value;
                Object[] doResult = __json_doResult.toArray();
                return new ActionResult(1, doResult);

            }

            // Starts a one-element list from a Number. Case 3 does the same for a String, and both
            // use tag 2, so cases 4 and 5 can extend either one.
            case 2: {
                Object[] result = null;
                ActionResult doItem1 = (ActionResult)doStack.get(doStackPopCount - 0);
                Number numberdoResult = (Number)doItem1.value;
                ObjectList __string_doResult = new ObjectList();
                __string_doResult.add(numberdoResult);
                return new ActionResult(2, __string_doResult);

            }

            case 3: {
                Object[] result = null;
                ActionResult doItem1 = (ActionResult)doStack.get(doStackPopCount - 0);
                String textdoResult = (String)doItem1.value;
                ObjectList __string_doResult = new ObjectList();
                __string_doResult.add(textdoResult);
                return new ActionResult(2, __string_doResult);

            }

            // Reads the list built so far two places below doStackPopCount and the new Number at
            // doStackPopCount itself; the entry between them is never read. The same list object
            // is changed and returned, so a list [1] followed by 2 becomes [1, 2]. Case 5 does the
            // same for a String.
            case 4: {
                Object[] result = null;
                ActionResult doItem1 = (ActionResult)doStack.get(doStackPopCount - 2);
                ObjectList __string_doResult1 = (ObjectList)doItem1.value;
                ActionResult doItem2 = (ActionResult)doStack.get(doStackPopCount - 0);
                Number numberdoResult = (Number)doItem2.value;
                __string_doResult1.add(numberdoResult);
                return new ActionResult(2, __string_doResult1);

            }

            case 5: {
                Object[] result = null;
                ActionResult doItem1 = (ActionResult)doStack.get(doStackPopCount - 2);
                ObjectList __string_doResult1 = (ObjectList)doItem1.value;
                ActionResult doItem2 = (ActionResult)doStack.get(doStackPopCount - 0);
                String textdoResult = (String)doItem2.value;
                __string_doResult1.add(textdoResult);
                return new ActionResult(2, __string_doResult1);

            }

            // A number outside 0 to 5 means the parse table and these actions disagree.
            default:
                throw new Exception("Invalid action number found in internal parse table");
        }
    }	

}
