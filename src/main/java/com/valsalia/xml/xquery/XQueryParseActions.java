/*
 * Carries out the semantic action of each reduction made by a table-driven shift-reduce parser for
 * an XQuery grammar. The parser passes an action number, itself, its value stack and the index of
 * the rule's rightmost symbol; executeAction reads the rule's symbols from that stack, builds a
 * tree node or records a declaration, and returns the reduced symbol paired with the result. Nodes
 * come from ExprFactory.wrap for one operand, BinaryNodeFactory for two and OperatorNode for
 * longer operand arrays, each tagged with an integer code. Prolog declarations, options and name
 * resolution go through the parser field's saved state, while full-text match options are set on
 * the parser's pending notice object and collected by the rule that encloses them. Because
 * reductions run bottom-up, a rule's child values are on the stack before its own action runs, and
 * most list rules append to the list built by the first item and pass that same list upward.
 */
package com.valsalia.xml.xquery;

import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;
import com.valsalia.xml.ClauseHolder;
import com.valsalia.xml.ExprFactory;
import com.valsalia.xml.FullTextOptions;
import com.valsalia.xml.ListPair;
import com.valsalia.xml.LevelInfo;
import com.valsalia.xml.NamedRef;
import com.valsalia.xml.QName;
import com.valsalia.xml.QualifiedName;
import com.valsalia.xml.SynonymRelation;
import com.valsalia.xml.TypedValue;
import com.valsalia.xml.ValueList;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.XmlExpression;
import com.valsalia.xml.XmlNamedRef;
import com.valsalia.xml.XmlValueList;
import com.valsalia.xml.parse.BinaryNodeFactory;
import com.valsalia.xml.parse.ExprNode;
import com.valsalia.xml.parse.OperatorNode;
import com.valsalia.xml.parse.XmlParseBase;

class XQueryParseActions
{
    XQueryUpdateRunner compiler;

    /**
     * Shared with the parser that calls executeAction and must be set before the first action
     * runs, since many cases dereference it. Its saved state receives declarations, options and
     * name lookups; its pending notice collects full-text settings from cases 421 to 428 until
     * takePendingNotice hands them to case 40, 402 or 404.
     */
    XmlParseBase parser;

    /**
     * Resolves a lexical name through the parser's saved state, passing the integer through
     * unchanged. Callers in executeAction use 0 for most names, 1 for the extension name in case
     * 428, 2 in cases 352 and 377, and 3 for the second name in cases 361, 375 and 377 and the
     * only name in cases 362, 376 and 378. An XmlException from resolve propagates out of
     * executeAction.
     */
    private QualifiedName findStaticFunction(String s, int i)
        throws XmlException
    {
        return parser.getSavedState().resolve(s, i);
    }

    /**
     * Always throws, so the rule that reaches it in case 280 fails its reduction with an
     * XmlException carrying code 2 and state "0A000"; the Object return type lets the call sit on
     * the right of an assignment, which never completes.
     */
    private Object unsupportedVariable(NamedRef namedref)
        throws XmlException
    {
        throw new XmlException(2, "0A000", "Variable " + namedref + " doesn't be supported now");
    }

    /**
     * Reached from case 283 with the function name from offset 3 and the argument list from offset
     * 1; it throws before looking at the list, so any call matched by that rule is rejected
     * whatever its arguments.
     */
    private Object unsupportedFunction(String s, ObjectList objectlist)
        throws XmlException
    {
        throw new XmlException(2, "0A000", "Fucntion " + s + " doesn't be supported now");
    }

    // Runs the semantic action of one grammar reduction and returns the reduced symbol with its value.
    public final ActionResult executeAction(int action, ShiftReduceParser shiftreduceparser, ObjectStack objectstack, int stackpointer)
        throws XmlException
    {
        // Each case assigns only the locals it needs and then returns, so no value survives from
        // one call or case to another. object is never assigned, which makes returning it the way
        // a rule yields a null semantic value.
        Object object = null;
        Object obj = null;
        Object obj1 = null;
        Object obj2 = null;
        String s = null;
        String s1 = null;
        NamedRef namedref = null;
        NamedRef namedref1 = null;
        NamedRef namedref2 = null;
        NamedRef anamedref[] = null;
        ExprNode exprnode = null;
        ExprNode exprnode1 = null;
        ObjectList objectlist = null;
        ObjectList objectlist1 = null;
        ObjectList aobjectlist[] = null;
        ActionResult actionresult = null;
        ActionResult actionresult1 = null;
        Integer integer = null;
        QualifiedName qualifiedname = null;
        QualifiedName qualifiedname1 = null;
        XmlExpression expression = null;
        OperatorNode operatornode = null;
        BinaryNodeFactory binarynodefactory = null;
        Object aobj[] = null;
        FullTextOptions fulltextoptions = null;
        Boolean boolean1 = null;
        ValueList valuelist = null;
        XmlValueList xmlvaluelist = null;
        QName qname = null;
        LevelInfo levelinfo = null;
        ClauseHolder clauseholder = null;
        ListPair listpair = null;
        SynonymRelation synonymrelation = null;
        // The action number selects one grammar rule. Each case reads its right-hand symbols with
        // objectstack.get(stackpointer - k), where k = 0 is the rightmost symbol and k grows
        // leftward; for a rule of five symbols the leftmost is at stackpointer - 4. Every stack
        // entry is an ActionResult whose value holds the symbol's semantic value and whose state
        // field some cases read as an integer node code. The first argument of each returned
        // ActionResult is the symbol number the rule reduces to.
        switch(action)
        {
        case 0:
            // Reads the value one entry below the top, so the rule's last symbol contributes
            // nothing. stop() tells the parser to halt after this reduction, and the returned
            // symbol 0 carries the result out.
            obj = ((ActionResult)objectstack.get(stackpointer - 1)).value;
            shiftreduceparser.stop();
            return new ActionResult(0, obj);

        case 1:
            // Like many rules here, this one only gives the grammar its shape: it does nothing and
            // yields null, so any parent that reads symbol 1's value receives null.
            return new ActionResult(1, object);

        case 2:
            return new ActionResult(1, object);

        case 3:
            return new ActionResult(2, object);

        case 4:
            return new ActionResult(2, object);

        case 5:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(4, object);

        case 6:
            return new ActionResult(3, object);

        case 7:
            // The two strings sit at offsets 3 and 1; the symbols at offsets 2 and 0 carry no
            // value this action uses, so lengthening or reordering the rule means changing both
            // offsets. The option goes into the saved state during parsing rather than being
            // returned as a value.
            s = (String)((ActionResult)objectstack.get(stackpointer - 3)).value;
            s1 = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            parser.getSavedState().setOption(s, s1);
            return new ActionResult(5, object);

        case 8:
            return new ActionResult(6, object);

        case 9:
            return new ActionResult(6, object);

        case 10:
            return new ActionResult(6, object);

        case 11:
            return new ActionResult(6, object);

        case 12:
            return new ActionResult(8, object);

        case 13:
            return new ActionResult(8, object);

        case 14:
            return new ActionResult(9, object);

        case 15:
            return new ActionResult(9, object);

        case 16:
            return new ActionResult(9, object);

        case 17:
            return new ActionResult(9, object);

        case 18:
            // The cast requires the top entry to hold a FullTextOptions object, such as the one
            // case 40 returns; any other type raises ClassCastException. The object is passed up
            // unchanged as symbol 9's value.
            fulltextoptions = (FullTextOptions)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(9, fulltextoptions);

        case 19:
            return new ActionResult(15, object);

        case 20:
            return new ActionResult(15, object);

        case 21:
            return new ActionResult(16, object);

        case 22:
            return new ActionResult(16, object);

        case 23:
            return new ActionResult(16, object);

        case 24:
            return new ActionResult(16, object);

        case 25:
            // Cases 25 to 37 all reduce to symbol 11 with a null value; their whole effect is the
            // call each makes on the saved state. Cases 25 and 26 make the same call, so two
            // different rules lead to the same recorded state.
            parser.getSavedState().emit(405);
            return new ActionResult(11, object);

        case 26:
            parser.getSavedState().emit(405);
            return new ActionResult(11, object);

        case 27:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            // The token text at the top is recorded as soon as the rule reduces; no duplicate
            // check is made here, so a repeated name reaches addName once per occurrence, and case
            // 28 treats keywords the same way.
            parser.getSavedState().addName(s);
            return new ActionResult(11, object);

        case 28:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            parser.getSavedState().addKeyword(s);
            return new ActionResult(11, object);

        case 29:
            parser.getSavedState().emitKind(405);
            return new ActionResult(11, object);

        case 30:
            parser.getSavedState().emitKind(406);
            return new ActionResult(11, object);

        case 31:
            parser.getSavedState().emitAxis(403);
            return new ActionResult(11, object);

        case 32:
            parser.getSavedState().emitAxis(404);
            return new ActionResult(11, object);

        case 33:
            parser.getSavedState().emitCompare(407);
            return new ActionResult(11, object);

        case 34:
            parser.getSavedState().emitCompare(408);
            return new ActionResult(11, object);

        case 35:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            // Uses the entry's state field rather than its value, so the integer code the token
            // carries is what setOrder receives; case 36 does the same for setSortOrder.
            parser.getSavedState().setOrder(actionresult.state);
            return new ActionResult(11, object);

        case 36:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            parser.getSavedState().setSortOrder(actionresult.state);
            return new ActionResult(11, object);

        case 37:
            return new ActionResult(11, object);

        case 38:
            return new ActionResult(13, object);

        case 39:
            return new ActionResult(13, object);

        case 40:
            // Collects the options that cases 421 to 428 set through getPendingNotice(); those
            // option rules must reduce before this one for their settings to be included. Cases
            // 402 and 404 call takePendingNotice in the same way.
            fulltextoptions = parser.takePendingNotice();
            return new ActionResult(14, fulltextoptions);

        case 41:
            s = (String)((ActionResult)objectstack.get(stackpointer - 2)).value;
            // The prefix is two entries below the top and the namespace URI at the top; the symbol
            // between them carries no value used here. The binding goes straight into the saved
            // state and symbol 12 carries null.
            s1 = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            parser.getSavedState().declareNamespace(s, s1);
            return new ActionResult(12, object);

        case 42:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Cases 42 and 43 share symbol 10 and the same layout, one string at the top, and
            // differ only in which saved-state setter receives it.
            parser.getSavedState().setDefaultNamespace(s);
            return new ActionResult(10, object);

        case 43:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            parser.getSavedState().setBaseUri(s);
            return new ActionResult(10, object);

        case 44:
            return new ActionResult(20, object);

        case 45:
            return new ActionResult(21, object);

        case 46:
            return new ActionResult(21, object);

        case 47:
            return new ActionResult(157, object);

        case 48:
            return new ActionResult(157, object);

        case 49:
            // Cases 49 and 51 are identical and pass null as the first argument; case 50 takes an
            // extra name from offset 3 for that argument and the second name from offset 1. In all
            // three the list at the top is passed as read, so it is null whenever the rule placed
            // there yields null.
            s = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            parser.getSavedState().declareFunction(null, s, objectlist);
            return new ActionResult(22, object);

        case 50:
            s = (String)((ActionResult)objectstack.get(stackpointer - 3)).value;
            s1 = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            parser.getSavedState().declareFunction(s, s1, objectlist);
            return new ActionResult(22, object);

        case 51:
            s = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            parser.getSavedState().declareFunction(null, s, objectlist);
            return new ActionResult(22, object);

        case 52:
            return new ActionResult(26, object);

        case 53:
            // A parent reading symbol 26 gets null from case 52 and the list from case 53, so it
            // must handle both.
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(26, objectlist);

        case 54:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Starts a fresh list with the first string; case 55 then appends each later string to
            // that same list, skipping the separator at offset 1, so names a, b, c end up in one
            // ObjectList in that order.
            objectlist = new ObjectList();
            objectlist.add(s);
            return new ActionResult(27, objectlist);

        case 55:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 2)).value;
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            objectlist.add(s);
            return new ActionResult(27, objectlist);

        case 56:
            s = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Local function declarations follow the layout of cases 49 and 50: a null first
            // argument here, and in case 57 a name from offset 3 with the second name from offset
            // 1.
            parser.getSavedState().declareLocalFunction(null, s, objectlist);
            return new ActionResult(23, object);

        case 57:
            s = (String)((ActionResult)objectstack.get(stackpointer - 3)).value;
            s1 = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            parser.getSavedState().declareLocalFunction(s, s1, objectlist);
            return new ActionResult(23, object);

        case 58:
            actionresult1 = (ActionResult)objectstack.get(stackpointer - 3);
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 1)).value;
            aobj = (Object[])((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(17, object);

        case 59:
            obj2 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Symbol 29 values are two-element arrays: slot 0 is Boolean.TRUE or null, slot 1 the
            // trailing value or null. Case 59 fills only slot 1, case 60 only slot 0 and case 61
            // both, so null in slot 0 rather than Boolean.FALSE marks the form without the flag.
            aobj = new Object[] {
                null, obj2
            };
            return new ActionResult(29, aobj);

        case 60:
            aobj = new Object[] {
                Boolean.TRUE, null
            };
            return new ActionResult(29, aobj);

        case 61:
            obj2 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            aobj = new Object[] {
                Boolean.TRUE, obj2
            };
            return new ActionResult(29, aobj);

        case 62:
            return new ActionResult(18, object);

        case 63:
            return new ActionResult(18, object);

        case 64:
            integer = (Integer)((ActionResult)objectstack.get(stackpointer - 5)).value;
            return new ActionResult(19, object);

        case 65:
            integer = (Integer)((ActionResult)objectstack.get(stackpointer - 7)).value;
            return new ActionResult(19, object);

        case 66:
            return new ActionResult(35, object);

        case 67:
            integer = (Integer)((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(35, integer);

        case 68:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            // Turns the token's state code into an Integer so it can travel as a value; case 69
            // then merges further codes into it.
            integer = new Integer(actionresult.state);
            return new ActionResult(36, integer);

        case 69:
            integer = (Integer)((ActionResult)objectstack.get(stackpointer - 1)).value;
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            // Merges the next token's code by bitwise OR, so the flags accumulate: codes 1 then 4
            // give 1 | 4 = 5. A repeated code leaves the value unchanged, since 5 | 4 is still 5,
            // and the order of the tokens does not affect the result.
            integer = new Integer(integer.intValue() | actionresult.state);
            return new ActionResult(36, integer);

        case 70:
            return new ActionResult(38, object);

        case 71:
            return new ActionResult(38, object);

        case 72:
            return new ActionResult(39, object);

        case 73:
            return new ActionResult(39, object);

        case 74:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(37, exprnode);

        case 75:
            return new ActionResult(37, object);

        case 76:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(37, object);

        case 77:
            return new ActionResult(158, object);

        case 78:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(158, object);

        case 79:
            return new ActionResult(159, object);

        case 80:
            return new ActionResult(159, object);

        case 81:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 3)).value;
            return new ActionResult(160, object);

        case 82:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(160, object);

        case 83:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 3)).value;
            return new ActionResult(160, object);

        case 84:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(160, object);

        case 85:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(42, object);

        case 86:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(40, exprnode);

        case 87:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(7, exprnode);

        case 88:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(43, exprnode);

        case 89:
            return new ActionResult(43, object);

        case 90:
            return new ActionResult(30, object);

        case 91:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 2)).value;
            exprnode1 = (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(30, object);

        case 92:
            // Starts a sequence: the first item becomes a new ExprNode, and case 93 adds each
            // later item with ExprNode.combine, taking the growing node from offset 2 and the new
            // item from the top. For a, b, c the calls are new ExprNode(a), then combine with b,
            // then combine with c.
            obj2 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            exprnode = new ExprNode(obj2);
            return new ActionResult(31, exprnode);

        case 93:
            exprnode = ExprNode.combine((ExprNode)((ActionResult)objectstack.get(stackpointer - 2)).value, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(31, exprnode);

        case 94:
            obj = ((ActionResult)objectstack.get(stackpointer - 3)).value;
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 2)).value;
            return new ActionResult(32, object);

        case 95:
            // The list at offset 2 is copied into an array sized exactly to it, so copyInto fills
            // every slot; the list itself must not be null. The array and the operand at the top
            // become the two operands of a node with code 18, or 19 in case 96.
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            aobj = new Object[objectlist.size()];
            objectlist.copyInto(aobj);
            expression = BinaryNodeFactory.create(18, aobj, obj);
            return new ActionResult(32, expression);

        case 96:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            aobj = new Object[objectlist.size()];
            objectlist.copyInto(aobj);
            expression = BinaryNodeFactory.create(19, aobj, obj);
            return new ActionResult(32, expression);

        case 97:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 5)).value;
            return new ActionResult(32, object);

        case 98:
            return new ActionResult(32, object);

        case 99:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 5)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Takes three operands from offsets 5, 2 and 0, skipping the keyword symbols between
            // them, and keeps them in that order in the operand array of a node with code 15.
            operatornode = new OperatorNode(15, new Object[] {
                exprnode, obj, obj1
            });
            return new ActionResult(32, operatornode);

        case 100:
            actionresult = (ActionResult)objectstack.get(stackpointer - 3);
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            actionresult1 = (ActionResult)objectstack.get(stackpointer - 1);
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            // The node code is the sum of the state codes of the two operator tokens at offsets 3
            // and 1: for example, states 10 and 2 would give code 12. The operands come from
            // offsets 2 and 0, interleaved with those tokens.
            expression = BinaryNodeFactory.create(actionresult.state + actionresult1.state, obj, obj1);
            return new ActionResult(32, expression);

        case 101:
            actionresult = (ActionResult)objectstack.get(stackpointer - 1);
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            // The operator token's state code becomes the code of a one-operand node wrapping the
            // value at the top; cases 263 and 267 build nodes the same way.
            obj1 = ExprFactory.wrap(actionresult.state, obj);
            return new ActionResult(32, obj1);

        case 102:
            expression = BinaryNodeFactory.create(342, ((ActionResult)objectstack.get(stackpointer - 2)).value, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(32, expression);

        case 103:
            actionresult = (ActionResult)objectstack.get(stackpointer - 3);
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            expression = BinaryNodeFactory.create(actionresult.state, obj, obj1);
            return new ActionResult(32, expression);

        case 104:
            // Uses the pair of lists built by cases 385 and 386: slot 0 holds names and slot 1
            // values, appended in step so entry i of one matches entry i of the other. Each list
            // is unwrapped and placed before the two operands from offsets 2 and 0 in a four-slot
            // operand array.
            aobjectlist = (ObjectList[])((ActionResult)objectstack.get(stackpointer - 4)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            operatornode = new OperatorNode(343, new Object[] {
                aobjectlist[0].unwrap(), aobjectlist[1].unwrap(), obj, obj1
            });
            return new ActionResult(32, operatornode);

        case 105:
            // The left operand is cast to ExprNode and the right to ObjectList, so the symbols at
            // offsets 2 and 0 must hold exactly those types or a ClassCastException is raised.
            expression = BinaryNodeFactory.create(341, (ExprNode)((ActionResult)objectstack.get(stackpointer - 2)).value, (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(32, expression);

        case 106:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(32, obj);

        case 107:
            return new ActionResult(32, object);

        case 108:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(32, object);

        case 109:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(32, object);

        case 110:
            return new ActionResult(32, object);

        case 111:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(44, objectlist);

        case 112:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(44, objectlist);

        case 113:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(44, objectlist);

        case 114:
            return new ActionResult(46, object);

        case 115:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Case 114 yields null for an empty start, so the first item creates the list and
            // later items append to it. A run with no items therefore reaches its consumer as
            // null, not as an empty ObjectList.
            if(objectlist == null)
                objectlist = new ObjectList();
            objectlist.add(obj);
            return new ActionResult(46, objectlist);

        case 116:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(45, obj);

        case 117:
            return new ActionResult(45, object);

        case 118:
            return new ActionResult(45, object);

        case 119:
            obj = ((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(45, object);

        case 120:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(45, objectlist);

        case 121:
            // Yields an empty list where case 122 yields null, so consumers of symbol 47 must
            // accept both.
            objectlist = new ObjectList();
            return new ActionResult(47, objectlist);

        case 122:
            return new ActionResult(47, object);

        case 123:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 6)).value;
            boolean1 = (Boolean)((ActionResult)objectstack.get(stackpointer - 4)).value;
            namedref1 = (NamedRef)((ActionResult)objectstack.get(stackpointer - 3)).value;
            return new ActionResult(51, object);

        case 124:
            return new ActionResult(54, object);

        case 125:
            // Case 124 yields null for the same symbol, so this flag is either Boolean.TRUE or
            // null, never Boolean.FALSE.
            boolean1 = Boolean.TRUE;
            return new ActionResult(54, boolean1);

        case 126:
            return new ActionResult(24, object);

        case 127:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(24, namedref);

        case 128:
            return new ActionResult(53, object);

        case 129:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(53, obj);

        case 130:
            // The name at the top is wrapped in a one-operand node with code 1170; the cast fails
            // if the entry does not hold a NamedRef.
            obj = ExprFactory.wrap(1170, (NamedRef)((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(52, obj);

        case 131:
            return new ActionResult(48, object);

        case 132:
            return new ActionResult(48, object);

        case 133:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 3)).value;
            return new ActionResult(55, object);

        case 134:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 2)).value;
            return new ActionResult(55, object);

        case 135:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 5)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 4)).value;
            obj2 = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            return new ActionResult(49, object);

        case 136:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 5)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 4)).value;
            obj2 = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            return new ActionResult(49, object);

        case 137:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(56, object);

        case 138:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(57, object);

        case 139:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(57, object);

        case 140:
            return new ActionResult(58, object);

        case 141:
            return new ActionResult(58, object);

        case 142:
            return new ActionResult(59, object);

        case 143:
            return new ActionResult(60, object);

        case 144:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(60, object);

        case 145:
            return new ActionResult(61, object);

        case 146:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(61, object);

        case 147:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(50, object);

        case 148:
            return new ActionResult(62, object);

        case 149:
            return new ActionResult(62, object);

        case 150:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(63, object);

        case 151:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 2)).value;
            return new ActionResult(63, object);

        case 152:
            return new ActionResult(64, object);

        case 153:
            return new ActionResult(64, object);

        case 154:
            return new ActionResult(65, object);

        case 155:
            return new ActionResult(66, object);

        case 156:
            return new ActionResult(66, object);

        case 157:
            return new ActionResult(66, object);

        case 158:
            return new ActionResult(67, object);

        case 159:
            return new ActionResult(67, object);

        case 160:
            return new ActionResult(67, object);

        case 161:
            return new ActionResult(68, object);

        case 162:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(68, object);

        case 163:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 3)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            objectlist = new ObjectList();
            // The optional part at offset 2 decides the node shape: when it is null a two-operand
            // node with code 71 holds the name and the value at the top; otherwise a three-operand
            // node with code 72 holds the name, the value and then the optional part, which comes
            // last even though it appears earlier in the rule. Each binding here starts a new
            // list.
            if(obj == null)
                obj2 = new BinaryNodeFactory(71, namedref, obj1);
            else
                obj2 = new OperatorNode(72, new Object[] {
                    namedref, obj1, obj
                });
            objectlist.add(obj2);
            return new ActionResult(69, objectlist);

        case 164:
            // Appends to the list from offset 5, choosing the node as case 163 does for the name
            // at offset 3, optional part at offset 2 and value at the top; the list is mutated and
            // passed on rather than rebuilt.
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 5)).value;
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 3)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            if(obj == null)
                obj2 = new BinaryNodeFactory(71, namedref, obj1);
            else
                obj2 = new OperatorNode(72, new Object[] {
                    namedref, obj1, obj
                });
            objectlist.add(obj2);
            return new ActionResult(69, objectlist);

        case 165:
            return new ActionResult(34, object);

        case 166:
            return new ActionResult(70, object);

        case 167:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(70, object);

        case 168:
            return new ActionResult(72, object);

        case 169:
            return new ActionResult(72, object);

        case 170:
            return new ActionResult(71, object);

        case 171:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 4)).value;
            return new ActionResult(71, object);

        case 172:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Starts a list with the first item; case 173 appends each later item to the same list
            // from offset 1, with no separator symbol between them.
            objectlist = new ObjectList();
            objectlist.add(obj);
            return new ActionResult(74, objectlist);

        case 173:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            objectlist.add(obj);
            return new ActionResult(74, objectlist);

        case 174:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 2)).value;
            anamedref = (NamedRef[])((ActionResult)objectstack.get(stackpointer - 1)).value;
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Packs three slots for symbol 73: the unwrapped list from offset 2, or null when that
            // list is null, a NamedRef array such as cases 180 to 182 build, and the expression at
            // the top. Readers of this array depend on that slot order.
            aobj = new Object[3];
            aobj[0] = objectlist != null ? ((Object) (objectlist.unwrap())) : null;
            aobj[1] = anamedref;
            aobj[2] = exprnode;
            return new ActionResult(73, aobj);

        case 175:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            objectlist = new ObjectList();
            objectlist.add(s);
            return new ActionResult(75, objectlist);

        case 176:
            return new ActionResult(75, object);

        case 177:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 2)).value;
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            // When the list at offset 2 is null, the string at the top is not stored and null is
            // passed on; otherwise it is appended to the same list started by case 175.
            if(objectlist != null)
                objectlist.add(s);
            return new ActionResult(75, objectlist);

        case 178:
            return new ActionResult(75, object);

        case 179:
            return new ActionResult(76, object);

        case 180:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 1)).value;
            // Cases 180 to 182 build arrays of one, two or three names; the names sit two entries
            // apart because a separator lies between each pair, so case 182 reads offsets 5, 3 and
            // 1. Case 179 yields null instead of an empty array.
            anamedref = new NamedRef[] {
                namedref
            };
            return new ActionResult(76, anamedref);

        case 181:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 3)).value;
            namedref1 = (NamedRef)((ActionResult)objectstack.get(stackpointer - 1)).value;
            anamedref = new NamedRef[] {
                namedref, namedref1
            };
            return new ActionResult(76, anamedref);

        case 182:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 5)).value;
            namedref1 = (NamedRef)((ActionResult)objectstack.get(stackpointer - 3)).value;
            namedref2 = (NamedRef)((ActionResult)objectstack.get(stackpointer - 1)).value;
            anamedref = new NamedRef[] {
                namedref, namedref1, namedref2
            };
            return new ActionResult(76, anamedref);

        case 183:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(33, obj);

        case 184:
            // Cases 183 and 184 form a pair repeated throughout: a single operand is passed up
            // unchanged, and two operands around an operator become one create call, here with
            // code 12; cases 185 and 186 do the same with code 11.
            expression = BinaryNodeFactory.create(12, ((ActionResult)objectstack.get(stackpointer - 2)).value, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(33, expression);

        case 185:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(77, obj);

        case 186:
            expression = BinaryNodeFactory.create(11, ((ActionResult)objectstack.get(stackpointer - 2)).value, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(77, expression);

        case 187:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(78, obj);

        case 188:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            // The middle entry's value is itself an ActionResult, because cases 225 to 239 return
            // the operator's whole stack entry as their value; the second unwrap reaches that
            // entry, and its state code becomes the node code. Cases 189 and 190 do the same, and
            // all three build the node with the constructor rather than with create().
            actionresult = (ActionResult)((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            binarynodefactory = new BinaryNodeFactory(actionresult.state, obj, obj1);
            return new ActionResult(78, binarynodefactory);

        case 189:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            actionresult = (ActionResult)((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            binarynodefactory = new BinaryNodeFactory(actionresult.state, obj, obj1);
            return new ActionResult(78, binarynodefactory);

        case 190:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            actionresult = (ActionResult)((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            binarynodefactory = new BinaryNodeFactory(actionresult.state, obj, obj1);
            return new ActionResult(78, binarynodefactory);

        case 191:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(79, obj);

        case 192:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Two operands with fixed code 1041; case 193 takes three operands at offsets 4, 2 and
            // 0 and keeps them in that order under code 1043.
            binarynodefactory = new BinaryNodeFactory(1041, obj, obj1);
            return new ActionResult(79, binarynodefactory);

        case 193:
            obj = ((ActionResult)objectstack.get(stackpointer - 4)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj2 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            operatornode = new OperatorNode(1043, new Object[] {
                obj, obj1, obj2
            });
            return new ActionResult(79, operatornode);

        case 194:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(80, obj);

        case 195:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj2 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            // The node with code 41 takes the operands at offsets 2 and 0, in that order, built
            // with the constructor.
            binarynodefactory = new BinaryNodeFactory(41, obj, obj2);
            return new ActionResult(80, binarynodefactory);

        case 196:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(84, obj);

        case 197:
            // When the left operand is a result of this same symbol, a chain x op y op z nests to
            // the left: create(1, create(1, x, y), z). Case 198 uses the constructor with code 2
            // instead of create().
            expression = BinaryNodeFactory.create(1, ((ActionResult)objectstack.get(stackpointer - 2)).value, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(84, expression);

        case 198:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            binarynodefactory = new BinaryNodeFactory(2, obj, obj1);
            return new ActionResult(84, binarynodefactory);

        case 199:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(85, obj);

        case 200:
            expression = BinaryNodeFactory.create(3, ((ActionResult)objectstack.get(stackpointer - 2)).value, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(85, expression);

        case 201:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            binarynodefactory = new BinaryNodeFactory(4, obj, obj1);
            return new ActionResult(85, binarynodefactory);

        case 202:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            binarynodefactory = new BinaryNodeFactory(5, obj, obj1);
            return new ActionResult(85, binarynodefactory);

        case 203:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            binarynodefactory = new BinaryNodeFactory(6, obj, obj1);
            return new ActionResult(85, binarynodefactory);

        case 204:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(86, obj);

        case 205:
            // Cases 205 and 206 produce identical nodes with code 21, so two different rules are
            // treated alike.
            expression = BinaryNodeFactory.create(21, ((ActionResult)objectstack.get(stackpointer - 2)).value, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(86, expression);

        case 206:
            expression = BinaryNodeFactory.create(21, ((ActionResult)objectstack.get(stackpointer - 2)).value, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(86, expression);

        case 207:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(87, obj);

        case 208:
            expression = BinaryNodeFactory.create(22, ((ActionResult)objectstack.get(stackpointer - 2)).value, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(87, expression);

        case 209:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            binarynodefactory = new BinaryNodeFactory(23, obj, obj1);
            return new ActionResult(87, binarynodefactory);

        case 210:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(88, obj);

        case 211:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            binarynodefactory = new BinaryNodeFactory(42, obj, obj1);
            return new ActionResult(88, binarynodefactory);

        case 212:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(89, obj);

        case 213:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            binarynodefactory = new BinaryNodeFactory(43, obj, obj1);
            return new ActionResult(89, binarynodefactory);

        case 214:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(90, obj);

        case 215:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            binarynodefactory = new BinaryNodeFactory(44, obj, obj1);
            return new ActionResult(90, binarynodefactory);

        case 216:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(91, obj);

        case 217:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            binarynodefactory = new BinaryNodeFactory(45, obj, obj1);
            return new ActionResult(91, binarynodefactory);

        case 218:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(92, obj);

        case 219:
            // The operand at the top is wrapped with code 2, while cases 218 and 220 pass their
            // operand up unchanged.
            obj = ExprFactory.wrap(2, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(92, obj);

        case 220:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(92, obj);

        case 221:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(93, obj);

        case 222:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(93, obj);

        case 223:
            qualifiedname = (QualifiedName)((ActionResult)objectstack.get(stackpointer - 2)).value;
            if(qualifiedname == null)
                throw new XmlException(2, "err:XQST0079", "Extension expression need an expression to substitute unknown Pragma");
            return new ActionResult(93, qualifiedname);

        case 224:
            qualifiedname = (QualifiedName)((ActionResult)objectstack.get(stackpointer - 3)).value;
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value;
            if(qualifiedname == null)
                obj = exprnode;
            else
                obj = qualifiedname;
            return new ActionResult(93, obj);

        case 225:
            // Cases 225 to 239 return the operator token's whole stack entry, not its value, as
            // the value of symbols 81, 82 and 83, so the parent rule can read the token's state
            // code; cases 188 to 190 unwrap it twice for that reason.
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(82, actionresult);

        case 226:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(82, actionresult);

        case 227:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(82, actionresult);

        case 228:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(82, actionresult);

        case 229:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(82, actionresult);

        case 230:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(82, actionresult);

        case 231:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(81, actionresult);

        case 232:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(81, actionresult);

        case 233:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(81, actionresult);

        case 234:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(81, actionresult);

        case 235:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(81, actionresult);

        case 236:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(81, actionresult);

        case 237:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(83, actionresult);

        case 238:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(83, actionresult);

        case 239:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            return new ActionResult(83, actionresult);

        case 240:
            return new ActionResult(94, object);

        case 241:
            return new ActionResult(94, object);

        case 242:
            return new ActionResult(94, object);

        case 243:
            return new ActionResult(94, object);

        case 244:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            // findPragma may give null for a name it does not resolve, and cases 223, 224, 413 and
            // 414 test for that null.
            qualifiedname = parser.getSavedState().findPragma(s);
            return new ActionResult(96, qualifiedname);

        case 245:
            qualifiedname = (QualifiedName)((ActionResult)objectstack.get(stackpointer - 1)).value;
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            if(qualifiedname == null)
                qualifiedname = parser.getSavedState().findPragma(s);
            return new ActionResult(96, qualifiedname);

        case 246:
            s = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            // Cases 246 and 247 pass up the string at offset 1 or 2 respectively, dropping the
            // surrounding symbols.
            return new ActionResult(97, s);

        case 247:
            s = (String)((ActionResult)objectstack.get(stackpointer - 2)).value;
            return new ActionResult(97, s);

        case 248:
            return new ActionResult(98, object);

        case 249:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(98, exprnode);

        case 250:
            // Case 250 wraps null with code 31, so its node has the same code as case 251's but no
            // operand; case 252 uses code 32.
            obj = ExprFactory.wrap(31, null);
            return new ActionResult(95, obj);

        case 251:
            obj = ExprFactory.wrap(31, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(95, obj);

        case 252:
            obj = ExprFactory.wrap(32, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(95, obj);

        case 253:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(95, obj);

        case 254:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(99, obj);

        case 255:
            // Adds the operand at the top to the left value through ValueList.withItem, using the
            // same codes 31 and 32 as cases 251 and 252, so an operand gets the same code whether
            // it is the first or a later one.
            valuelist = ValueList.withItem(((ActionResult)objectstack.get(stackpointer - 2)).value, 31, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(99, valuelist);

        case 256:
            valuelist = ValueList.withItem(((ActionResult)objectstack.get(stackpointer - 2)).value, 32, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(99, valuelist);

        case 257:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(100, obj);

        case 258:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(100, obj);

        case 259:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(102, obj);

        case 260:
            // The expression at offset 1 is added to the value at offset 3 by
            // XmlValueList.wrapOrAppend; case 277 does the same for symbol 101, while case 278
            // builds a two-operand node with code 83 from the same positions.
            xmlvaluelist = XmlValueList.wrapOrAppend(((ActionResult)objectstack.get(stackpointer - 3)).value, (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(102, xmlvaluelist);

        case 261:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(105, obj);

        case 262:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(105, obj);

        case 263:
            actionresult = (ActionResult)objectstack.get(stackpointer - 1);
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            obj1 = ExprFactory.wrap(actionresult.state, obj);
            return new ActionResult(104, obj1);

        case 264:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(104, obj);

        case 265:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(107, obj);

        case 266:
            obj = ExprFactory.wrap(76, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(107, obj);

        case 267:
            actionresult = (ActionResult)objectstack.get(stackpointer - 1);
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            obj1 = ExprFactory.wrap(actionresult.state, obj);
            return new ActionResult(103, obj1);

        case 268:
            obj = ExprFactory.wrap(96, null);
            return new ActionResult(103, obj);

        case 269:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(106, obj);

        case 270:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(106, obj);

        case 271:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            // A bare string becomes a QName value, while case 272 passes an already-built value up
            // unchanged.
            qname = new QName(s);
            return new ActionResult(109, qname);

        case 272:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(109, obj);

        case 273:
            obj = ExprFactory.wrap(101, null);
            return new ActionResult(113, obj);

        case 274:
            obj = ExprFactory.wrap(102, (String)((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(113, obj);

        case 275:
            obj = ExprFactory.wrap(103, (String)((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(113, obj);

        case 276:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(101, obj);

        case 277:
            xmlvaluelist = XmlValueList.wrapOrAppend(((ActionResult)objectstack.get(stackpointer - 3)).value, (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(101, xmlvaluelist);

        case 278:
            expression = BinaryNodeFactory.create(83, ((ActionResult)objectstack.get(stackpointer - 3)).value, (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(101, expression);

        case 279:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(114, obj);

        case 280:
            // Any rule reduced to this case throws through unsupportedVariable, so the return
            // below is never reached; case 283 does the same for function calls through
            // unsupportedFunction.
            obj = unsupportedVariable((NamedRef)((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(114, obj);

        case 281:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(114, obj);

        case 282:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            obj1 = ExprFactory.wrap(97, null);
            return new ActionResult(114, obj1);

        case 283:
            obj = unsupportedFunction((String)((ActionResult)objectstack.get(stackpointer - 3)).value, (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(114, obj);

        case 284:
            obj = ExprFactory.wrap(403, (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(114, obj);

        case 285:
            obj = ExprFactory.wrap(404, (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(114, obj);

        case 286:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(114, obj);

        case 287:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(114, obj);

        case 288:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            // The literal token's own state code and value are wrapped together, so the code comes
            // from the token rather than from this action; cases 289 to 291 instead fix codes 324,
            // 323 and 325.
            obj = ExprFactory.wrap(actionresult.state, actionresult.value);
            return new ActionResult(115, obj);

        case 289:
            // The casts require a Number for cases 289 and 290 and a String for case 291; a token
            // holding another type raises ClassCastException.
            obj = ExprFactory.wrap(324, (Number)((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(115, obj);

        case 290:
            obj = ExprFactory.wrap(323, (Number)((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(115, obj);

        case 291:
            obj = ExprFactory.wrap(325, (String)((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(115, obj);

        case 292:
            // Code 331 with no operand is the value for this form, while case 293 passes up the
            // expression at offset 1 itself, not a node wrapping it.
            obj = ExprFactory.wrap(331, null);
            return new ActionResult(116, obj);

        case 293:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(116, exprnode);

        case 294:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(117, obj);

        case 295:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(117, obj);

        case 296:
            return new ActionResult(121, object);

        case 297:
            s = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(121, object);

        case 298:
            obj = ExprFactory.wrap(367, (String)((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(121, obj);

        case 299:
            s = (String)((ActionResult)objectstack.get(stackpointer - 2)).value;
            s1 = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            // With nothing at offset 1 the string is wrapped alone with code 368; with a second
            // string both become operands of a code-368 node, so one code covers both forms. Case
            // 298 uses code 367 for its single string.
            if(s1 == null)
                obj = ExprFactory.wrap(368, s);
            else
                obj = BinaryNodeFactory.create(368, s, s1);
            return new ActionResult(121, obj);

        case 300:
            return new ActionResult(125, object);

        case 301:
            return new ActionResult(125, object);

        case 302:
            return new ActionResult(123, object);

        case 303:
            return new ActionResult(123, object);

        case 304:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj = null;
            if(objectlist == null)
            {
                obj = ExprFactory.wrap(364, null);
            } else
            {
                if(objectlist.size() > 1)
                {
                }
                for(int i = 0; i < objectlist.size(); i++)
                {
                }

            }
            return new ActionResult(126, obj);

        case 305:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(126, object);

        case 306:
            return new ActionResult(130, object);

        case 307:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value;
            if(objectlist == null)
                objectlist = new ObjectList();
            // A doubled quote is stored as a single quote character.
            objectlist.add("\"");
            return new ActionResult(130, objectlist);

        case 308:
            // Each content item at the top is appended in source order; case 306 yields null for
            // an empty start, so the first item creates the list and empty content stays null.
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            if(objectlist == null)
                objectlist = new ObjectList();
            objectlist.add(obj);
            return new ActionResult(130, objectlist);

        case 309:
            return new ActionResult(131, object);

        case 310:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value;
            if(objectlist == null)
                objectlist = new ObjectList();
            // A doubled apostrophe is stored as a single apostrophe character.
            objectlist.add("'");
            return new ActionResult(131, objectlist);

        case 311:
            // Apostrophe-delimited content mirrors case 308 for symbol 131, with case 309 as the
            // null start and case 310 adding the apostrophe.
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            if(objectlist == null)
                objectlist = new ObjectList();
            objectlist.add(obj);
            return new ActionResult(131, objectlist);

        case 312:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(127, obj);

        case 313:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(127, obj);

        case 314:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(128, obj);

        case 315:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(128, obj);

        case 316:
            return new ActionResult(124, object);

        case 317:
            obj = ExprFactory.wrap(369, (String)((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(124, obj);

        case 318:
            return new ActionResult(124, object);

        case 319:
            return new ActionResult(124, object);

        case 320:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(129, s);

        case 321:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(129, s);

        case 322:
            // Cases 322 and 323 yield the one-character strings "{" and "}" rather than a token
            // value, so they arrive as text values alongside the strings from cases 320 and 321.
            return new ActionResult(129, "{");

        case 323:
            return new ActionResult(129, "}");

        case 324:
            // An enclosed expression joins the same symbol as an ExprNode, so a consumer of symbol
            // 129 sees Strings and ExprNodes mixed.
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(129, exprnode);

        case 325:
            // Wraps the expression at offset 1 with code 374; unlike cases 326 to 335 it has no
            // optional content part.
            obj = ExprFactory.wrap(374, (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(122, obj);

        case 326:
            s = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            // The name at offset 1 is resolved with findStaticFunction(s, 0); if the content at
            // the top is null a one-operand node with code 375 holds only the name, otherwise a
            // two-operand node holds name and content. Case 327 builds the same shapes from a
            // computed name expression at offset 2, and cases 328 and 329 repeat both with code
            // 376.
            qualifiedname = findStaticFunction(s, 0);
            if(obj == null)
                obj1 = ExprFactory.wrap(375, qualifiedname);
            else
                obj1 = BinaryNodeFactory.create(375, qualifiedname, obj);
            return new ActionResult(122, obj1);

        case 327:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            if(obj == null)
                obj1 = ExprFactory.wrap(375, exprnode);
            else
                obj1 = BinaryNodeFactory.create(375, exprnode, obj);
            return new ActionResult(122, obj1);

        case 328:
            s = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            qualifiedname = findStaticFunction(s, 0);
            if(obj == null)
                obj1 = ExprFactory.wrap(376, qualifiedname);
            else
                obj1 = BinaryNodeFactory.create(376, qualifiedname, obj);
            return new ActionResult(122, obj1);

        case 329:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            if(obj == null)
                obj1 = ExprFactory.wrap(376, exprnode);
            else
                obj1 = BinaryNodeFactory.create(376, exprnode, obj);
            return new ActionResult(122, obj1);

        case 330:
            s = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Unlike cases 326 and 328, the name string is stored as read, without
            // findStaticFunction, for code 380 here and code 379 in case 334.
            if(obj == null)
                obj1 = ExprFactory.wrap(380, s);
            else
                obj1 = BinaryNodeFactory.create(380, s, obj);
            return new ActionResult(122, obj1);

        case 331:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            if(obj == null)
                obj1 = ExprFactory.wrap(380, exprnode);
            else
                obj1 = BinaryNodeFactory.create(380, exprnode, obj);
            return new ActionResult(122, obj1);

        case 332:
            obj = ExprFactory.wrap(377, (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(122, obj);

        case 333:
            obj = ExprFactory.wrap(378, (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(122, obj);

        case 334:
            s = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            if(obj == null)
                obj1 = ExprFactory.wrap(379, s);
            else
                obj1 = BinaryNodeFactory.create(379, s, obj);
            return new ActionResult(122, obj1);

        case 335:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            if(obj == null)
                obj1 = ExprFactory.wrap(379, exprnode);
            else
                obj1 = BinaryNodeFactory.create(379, exprnode, obj);
            return new ActionResult(122, obj1);

        case 336:
            return new ActionResult(132, object);

        case 337:
            return new ActionResult(118, object);

        case 338:
            return new ActionResult(118, object);

        case 339:
            return new ActionResult(119, object);

        case 340:
            return new ActionResult(120, object);

        case 341:
            return new ActionResult(120, object);

        case 342:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(25, s);

        case 343:
            // Case 342 passes its string up as it is, while this case wraps the string at offset 1
            // with code 111, so symbol 25 holds either a String or a node.
            obj = ExprFactory.wrap(111, (String)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(25, obj);

        case 344:
            return new ActionResult(28, object);

        case 345:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(28, obj);

        case 346:
            obj = ExprFactory.wrap(219, null);
            return new ActionResult(41, obj);

        case 347:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(41, obj);

        case 348:
            obj = ((ActionResult)objectstack.get(stackpointer - 1)).value;
            // The code comes from the state of the token at the top and the wrapped operand from
            // the entry below it; cases 391, 392 and 410 follow the same pattern.
            obj1 = ExprFactory.wrap(((ActionResult)objectstack.get(stackpointer - 0)).state, obj);
            return new ActionResult(41, obj1);

        case 349:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(133, obj);

        case 350:
            obj = ExprFactory.wrap(269, null);
            return new ActionResult(133, obj);

        case 351:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(133, obj);

        case 352:
            // The name is resolved with 2, as the first name in case 377 is, whereas most names in
            // these tests use 0.
            qualifiedname = findStaticFunction((String)((ActionResult)objectstack.get(stackpointer - 0)).value, 2);
            return new ActionResult(133, qualifiedname);

        case 353:
            obj = ((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(133, obj);

        case 354:
            obj = ExprFactory.wrap(225, ((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(108, obj);

        case 355:
            obj = ExprFactory.wrap(201, ((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(108, obj);

        case 356:
            obj = ExprFactory.wrap(201, null);
            return new ActionResult(108, obj);

        case 357:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(108, obj);

        case 358:
            obj = ExprFactory.wrap(229, null);
            return new ActionResult(108, obj);

        case 359:
            obj = ExprFactory.wrap(202, findStaticFunction((String)((ActionResult)objectstack.get(stackpointer - 1)).value, 0));
            return new ActionResult(108, obj);

        case 360:
            obj = ExprFactory.wrap(229, null);
            return new ActionResult(108, obj);

        case 361:
            s = (String)((ActionResult)objectstack.get(stackpointer - 3)).value;
            s1 = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            // Two names, at offsets 3 and 1, are resolved with 0 and 3 respectively and become the
            // operands of a code-202 node; case 359 uses the same code with only the first name,
            // wrapped. Case 375 repeats this pattern with code 234.
            expression = BinaryNodeFactory.create(202, findStaticFunction(s, 0), findStaticFunction(s1, 3));
            return new ActionResult(108, expression);

        case 362:
            // A single name resolved with 3 is wrapped under code 229, the same code cases 358 and
            // 360 use with no operand.
            obj = ExprFactory.wrap(229, findStaticFunction((String)((ActionResult)objectstack.get(stackpointer - 1)).value, 3));
            return new ActionResult(108, obj);

        case 363:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(108, obj);

        case 364:
            obj = ExprFactory.wrap(231, findStaticFunction((String)((ActionResult)objectstack.get(stackpointer - 1)).value, 0));
            return new ActionResult(108, obj);

        case 365:
            obj = ExprFactory.wrap(228, null);
            return new ActionResult(108, obj);

        case 366:
            // Cases 366 and 367 both wrap the string at offset 1 with code 228, and case 365 uses
            // code 228 with no operand.
            obj = ExprFactory.wrap(228, (String)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(108, obj);

        case 367:
            obj = ExprFactory.wrap(228, (String)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(108, obj);

        case 368:
            obj = ExprFactory.wrap(227, null);
            return new ActionResult(108, obj);

        case 369:
            obj = ExprFactory.wrap(226, null);
            return new ActionResult(108, obj);

        case 370:
            obj = ExprFactory.wrap(276, null);
            return new ActionResult(108, obj);

        case 371:
            obj = ExprFactory.wrap(224, null);
            return new ActionResult(108, obj);

        case 372:
            obj = ExprFactory.wrap(233, null);
            return new ActionResult(134, obj);

        case 373:
            obj = ExprFactory.wrap(234, findStaticFunction((String)((ActionResult)objectstack.get(stackpointer - 1)).value, 0));
            return new ActionResult(134, obj);

        case 374:
            obj = ExprFactory.wrap(233, null);
            return new ActionResult(134, obj);

        case 375:
            s = (String)((ActionResult)objectstack.get(stackpointer - 3)).value;
            s1 = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            expression = BinaryNodeFactory.create(234, findStaticFunction(s, 0), findStaticFunction(s1, 3));
            return new ActionResult(134, expression);

        case 376:
            obj = ExprFactory.wrap(233, findStaticFunction((String)((ActionResult)objectstack.get(stackpointer - 1)).value, 3));
            return new ActionResult(134, obj);

        case 377:
            s = (String)((ActionResult)objectstack.get(stackpointer - 4)).value;
            s1 = (String)((ActionResult)objectstack.get(stackpointer - 2)).value;
            qualifiedname = findStaticFunction(s, 2);
            qualifiedname1 = findStaticFunction(s1, 3);
            // The first name is resolved with 2, not 0 as in case 375, and a third operand
            // Boolean.TRUE is added, making a three-slot operand array under code 234. Case 378
            // likewise adds Boolean.TRUE as the second operand of a code-233 node.
            operatornode = new OperatorNode(234, new Object[] {
                qualifiedname, qualifiedname1, Boolean.TRUE
            });
            return new ActionResult(134, operatornode);

        case 378:
            expression = BinaryNodeFactory.create(233, findStaticFunction((String)((ActionResult)objectstack.get(stackpointer - 2)).value, 3), Boolean.TRUE);
            return new ActionResult(134, expression);

        case 379:
            obj = ExprFactory.wrap(235, findStaticFunction((String)((ActionResult)objectstack.get(stackpointer - 1)).value, 0));
            return new ActionResult(135, obj);

        case 380:
            return new ActionResult(110, object);

        case 381:
            return new ActionResult(110, object);

        case 382:
            return new ActionResult(111, object);

        case 383:
            return new ActionResult(112, object);

        case 384:
            return new ActionResult(112, object);

        case 385:
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            aobjectlist = new ObjectList[] {
                new ObjectList(), new ObjectList()
            };
            // Starts two lists kept in step: slot 0 collects names and slot 1 the matching values,
            // one entry each, so index i in both refers to the same pair. Case 386 appends to both
            // together, and case 104 unwraps them.
            aobjectlist[0].add(namedref);
            aobjectlist[1].add(obj);
            return new ActionResult(136, aobjectlist);

        case 386:
            aobjectlist = (ObjectList[])((ActionResult)objectstack.get(stackpointer - 4)).value;
            namedref = (NamedRef)((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            aobjectlist[0].add(namedref);
            aobjectlist[1].add(obj);
            return new ActionResult(136, aobjectlist);

        case 387:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(139, obj);

        case 388:
            // Wraps the value at offset 1 with code 1102, dropping the symbols around it.
            obj = ExprFactory.wrap(1102, ((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(139, obj);

        case 389:
            obj = ((ActionResult)objectstack.get(stackpointer - 3)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 1)).value;
            // The code is 1120 plus the state code of the token at the top: a state of 3 gives
            // 1123. Case 390 does the same from base 1130 with a LevelInfo operand, so a state of
            // 2 there gives 1132.
            expression = BinaryNodeFactory.create(1120 + ((ActionResult)objectstack.get(stackpointer - 0)).state, obj, obj1);
            return new ActionResult(139, expression);

        case 390:
            obj = ((ActionResult)objectstack.get(stackpointer - 3)).value;
            levelinfo = (LevelInfo)((ActionResult)objectstack.get(stackpointer - 1)).value;
            expression = BinaryNodeFactory.create(1130 + ((ActionResult)objectstack.get(stackpointer - 0)).state, obj, levelinfo);
            return new ActionResult(139, expression);

        case 391:
            obj = ((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj1 = ExprFactory.wrap(((ActionResult)objectstack.get(stackpointer - 0)).state, obj);
            return new ActionResult(139, obj1);

        case 392:
            obj = ((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj1 = ExprFactory.wrap(((ActionResult)objectstack.get(stackpointer - 0)).state, obj);
            return new ActionResult(139, obj1);

        case 393:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(140, obj);

        case 394:
            // Cases 394, 396 and 398 each join two operands at offsets 2 and 0 under codes 1166,
            // 1167 and 1168, and the cases before each pass a single operand up unchanged.
            expression = BinaryNodeFactory.create(1166, ((ActionResult)objectstack.get(stackpointer - 2)).value, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(140, expression);

        case 395:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(141, obj);

        case 396:
            expression = BinaryNodeFactory.create(1167, ((ActionResult)objectstack.get(stackpointer - 2)).value, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(141, expression);

        case 397:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(142, obj);

        case 398:
            expression = BinaryNodeFactory.create(1168, ((ActionResult)objectstack.get(stackpointer - 2)).value, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(142, expression);

        case 399:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(143, obj);

        case 400:
            obj = ExprFactory.wrap(1169, ((ActionResult)objectstack.get(stackpointer - 0)).value);
            return new ActionResult(143, obj);

        case 401:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(144, obj);

        case 402:
            // The options taken here are those set by cases 421 to 428 while the match options
            // were parsed, and they become the second operand after the value at offset 1 under
            // code 1046.
            expression = BinaryNodeFactory.create(1046, ((ActionResult)objectstack.get(stackpointer - 1)).value, parser.takePendingNotice());
            return new ActionResult(144, expression);

        case 403:
            expression = BinaryNodeFactory.create(1045, ((ActionResult)objectstack.get(stackpointer - 3)).value, (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(144, expression);

        case 404:
            obj = ((ActionResult)objectstack.get(stackpointer - 4)).value;
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 1)).value;
            fulltextoptions = parser.takePendingNotice();
            // The pending options are placed between the operands, so the array reads the value
            // from offset 4, the options, then the expression from offset 1, under code 1047.
            operatornode = new OperatorNode(1047, new Object[] {
                obj, fulltextoptions, exprnode
            });
            return new ActionResult(144, operatornode);

        case 405:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(145, obj);

        case 406:
            // Joins the value at offset 3 with the LevelInfo at offset 1 under code 1141; cases
            // 415 to 418 build such a LevelInfo.
            expression = BinaryNodeFactory.create(1141, ((ActionResult)objectstack.get(stackpointer - 3)).value, (LevelInfo)((ActionResult)objectstack.get(stackpointer - 1)).value);
            return new ActionResult(145, expression);

        case 407:
            obj = ((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(145, obj);

        case 408:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(145, obj);

        case 409:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(146, obj);

        case 410:
            obj = ((ActionResult)objectstack.get(stackpointer - 1)).value;
            obj1 = ExprFactory.wrap(((ActionResult)objectstack.get(stackpointer - 0)).state, obj);
            return new ActionResult(146, obj1);

        case 411:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(149, obj);

        case 412:
            exprnode = (ExprNode)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(149, exprnode);

        case 413:
            qualifiedname = (QualifiedName)((ActionResult)objectstack.get(stackpointer - 2)).value;
            if(qualifiedname == null)
                throw new XmlException(2, "err:XQST0079", "Extension expression need an expression to substitute unknown Pragma");
            return new ActionResult(147, qualifiedname);

        case 414:
            qualifiedname = (QualifiedName)((ActionResult)objectstack.get(stackpointer - 3)).value;
            obj = ((ActionResult)objectstack.get(stackpointer - 1)).value;
            if(qualifiedname == null)
                obj1 = obj;
            else
                obj1 = qualifiedname;
            return new ActionResult(147, obj1);

        case 415:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Each LevelInfo records a kind code from 220 to 223, its operands and the saved state
            // returned by getSavedState() at the moment of reduction. Cases 415 to 417 carry one
            // operand and null; case 418 carries two, from offsets 2 and 0.
            levelinfo = new LevelInfo(220, obj, null, parser.getSavedState());
            return new ActionResult(148, levelinfo);

        case 416:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            levelinfo = new LevelInfo(221, obj, null, parser.getSavedState());
            return new ActionResult(148, levelinfo);

        case 417:
            obj = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            levelinfo = new LevelInfo(222, obj, null, parser.getSavedState());
            return new ActionResult(148, levelinfo);

        case 418:
            obj = ((ActionResult)objectstack.get(stackpointer - 2)).value;
            obj1 = ((ActionResult)objectstack.get(stackpointer - 0)).value;
            levelinfo = new LevelInfo(223, obj, obj1, parser.getSavedState());
            return new ActionResult(148, levelinfo);

        case 419:
            return new ActionResult(137, object);

        case 420:
            return new ActionResult(137, object);

        case 421:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Cases 421 to 428 write into the pending notice instead of returning a value, so they
            // take effect only when a later takePendingNotice call in case 40, 402 or 404 collects
            // them. A setting given twice reaches the same setter twice.
            parser.getPendingNotice().setLanguage(s);
            return new ActionResult(138, object);

        case 422:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            // Cases 422 and 424 to 426 pass the token's state code, not its value, to the setter.
            parser.getPendingNotice().setWildcards(actionresult.state);
            return new ActionResult(138, object);

        case 423:
            clauseholder = (ClauseHolder)((ActionResult)objectstack.get(stackpointer - 0)).value;
            parser.getPendingNotice().setThesaurus(clauseholder);
            return new ActionResult(138, object);

        case 424:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            parser.getPendingNotice().setStemming(actionresult.state);
            return new ActionResult(138, object);

        case 425:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            parser.getPendingNotice().setCaseSensitivity(actionresult.state);
            return new ActionResult(138, object);

        case 426:
            actionresult = (ActionResult)objectstack.get(stackpointer - 0);
            parser.getPendingNotice().setDiacritics(actionresult.state);
            return new ActionResult(138, object);

        case 427:
            listpair = (ListPair)((ActionResult)objectstack.get(stackpointer - 0)).value;
            parser.getPendingNotice().setStopWords(listpair);
            return new ActionResult(138, object);

        case 428:
            s = (String)((ActionResult)objectstack.get(stackpointer - 1)).value;
            s1 = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            qualifiedname = findStaticFunction(s, 1);
            // The extension name at offset 1 is resolved with 1, the only use of that value here,
            // and paired with the string at the top in an XmlNamedRef.
            parser.getPendingNotice().setExtension(new XmlNamedRef(qualifiedname, s1));
            return new ActionResult(138, object);

        case 429:
            synonymrelation = (SynonymRelation)((ActionResult)objectstack.get(stackpointer - 0)).value;
            clauseholder = new ClauseHolder();
            // Case 429 assigns only relation, and cases 431 and 432 only items, the latter an
            // empty list; case 430 assigns neither, leaving both fields as ClauseHolder's
            // constructor sets them.
            clauseholder.relation = synonymrelation;
            return new ActionResult(150, clauseholder);

        case 430:
            clauseholder = new ClauseHolder();
            return new ActionResult(150, clauseholder);

        case 431:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value;
            clauseholder = new ClauseHolder();
            clauseholder.items = objectlist;
            return new ActionResult(150, clauseholder);

        case 432:
            clauseholder = new ClauseHolder();
            clauseholder.items = new ObjectList();
            return new ActionResult(150, clauseholder);

        case 433:
            synonymrelation = (SynonymRelation)((ActionResult)objectstack.get(stackpointer - 0)).value;
            objectlist = new ObjectList();
            objectlist.add(synonymrelation);
            return new ActionResult(151, objectlist);

        case 434:
            objectlist = new ObjectList();
            // Adds a null element, so the list holds one entry that is null, which differs from an
            // empty list; case 435 appends later relations after it.
            objectlist.add(null);
            return new ActionResult(151, objectlist);

        case 435:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value;
            synonymrelation = (SynonymRelation)((ActionResult)objectstack.get(stackpointer - 0)).value;
            objectlist.add(synonymrelation);
            return new ActionResult(151, objectlist);

        case 436:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Cases 436 to 439 build a SynonymRelation from a string, an optional second string
            // and an optional LevelInfo, passing null for each part the rule lacks. Case 439 reads
            // them from offsets 4, 2 and 1.
            synonymrelation = new SynonymRelation(s, null, null);
            return new ActionResult(152, synonymrelation);

        case 437:
            s = (String)((ActionResult)objectstack.get(stackpointer - 2)).value;
            s1 = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            synonymrelation = new SynonymRelation(s, s1, null);
            return new ActionResult(152, synonymrelation);

        case 438:
            s = (String)((ActionResult)objectstack.get(stackpointer - 2)).value;
            levelinfo = (LevelInfo)((ActionResult)objectstack.get(stackpointer - 1)).value;
            synonymrelation = new SynonymRelation(s, null, levelinfo);
            return new ActionResult(152, synonymrelation);

        case 439:
            s = (String)((ActionResult)objectstack.get(stackpointer - 4)).value;
            s1 = (String)((ActionResult)objectstack.get(stackpointer - 2)).value;
            levelinfo = (LevelInfo)((ActionResult)objectstack.get(stackpointer - 1)).value;
            synonymrelation = new SynonymRelation(s, s1, levelinfo);
            return new ActionResult(152, synonymrelation);

        case 440:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value;
            objectlist1 = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            // Pairs the lists at offsets 1 and 0; case 441 passes null for the first list and case
            // 442 for both, so ListPair must accept nulls.
            listpair = new ListPair(objectlist, objectlist1);
            return new ActionResult(156, listpair);

        case 441:
            objectlist1 = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            listpair = new ListPair(null, objectlist1);
            return new ActionResult(156, listpair);

        case 442:
            listpair = new ListPair(null, null);
            return new ActionResult(156, listpair);

        case 443:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            return new ActionResult(153, object);

        case 444:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 1)).value;
            return new ActionResult(153, objectlist);

        case 445:
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            objectlist = new ObjectList();
            // Cases 445 and 446 build a list of strings, case 446 appending after the separator at
            // offset 1 to the same list.
            objectlist.add(s);
            return new ActionResult(155, objectlist);

        case 446:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 2)).value;
            s = (String)((ActionResult)objectstack.get(stackpointer - 0)).value;
            objectlist.add(s);
            return new ActionResult(155, objectlist);

        case 447:
            return new ActionResult(154, object);

        case 448:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 2)).value;
            objectlist1 = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            if(objectlist == null)
                objectlist = new ObjectList();
            // Each further part is tagged with code 79 here or 82 in case 449, wrapped with its
            // list in a TypedValue and appended; case 447 yields null, so the first part creates
            // the list.
            objectlist.add(new TypedValue(79, objectlist1));
            return new ActionResult(154, objectlist);

        case 449:
            objectlist = (ObjectList)((ActionResult)objectstack.get(stackpointer - 2)).value;
            objectlist1 = (ObjectList)((ActionResult)objectstack.get(stackpointer - 0)).value;
            if(objectlist == null)
                objectlist = new ObjectList();
            objectlist.add(new TypedValue(82, objectlist1));
            return new ActionResult(154, objectlist);
        }
        // Reached only when the action number matches no case, because every case returns or
        // throws; it means the parse table and this switch disagree.
        throw new XmlException("Invalid action number found in internal parse table");
    }
}
