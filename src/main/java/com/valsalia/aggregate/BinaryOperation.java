/*
 * Holds and evaluates two-operand SQL predicates and expressions as an opcode plus left and right
 * operands. For predicates the right operand is usually a slot array whose layout depends on the
 * opcode. The factories createLike, createBetween and createIn build those arrays and fold
 * constant cases into plain comparisons or constants. evaluate dispatches on the opcode, resolves
 * operands through SqlOps and, for LIKE, matches against a pattern compiled into element and mode
 * arrays. Pattern arrays built from an expression are recompiled lazily when the resolved text
 * changes, and comparisons may write a converted constant back into the operand fields, so
 * evaluation mutates shared state. The same opcode switch also drives SQL text rendering, type
 * inference, hashing and serialization.
 */
package com.valsalia.aggregate;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ExtendedValue;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.SubqueryValue;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.JdbcValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

/**
 * An SQL operation with two operands: comparisons, BETWEEN, IN, LIKE,
 * EXISTS, quantified subquery comparisons, ORDER BY terms and index access.
 */
public class BinaryOperation implements DeferredValue, Placeholder,
        Serializable {
    /**
     * Operator code of this operation; -80298029 marks an unset operator.
     */
    public int opcode = -80298029;
    
    /**
     * Represent the left operand of this SQL operation.
     */
    public Object left = null;
    
    /**
     * Represent the right operand of this SQL operation.
     */
    public Object right = null;

    // Kinds of the elements of a compiled LIKE pattern.
    private static final int LITERAL = 0;
    private static final int ANY_CHAR = 1;
    private static final int ANY_CHARS = 2;
    /**
     * A RANGE or NOT_RANGE element holds exactly two chars, the low and the high bound, and both
     * bounds are inclusive.
     */
    private static final int RANGE = 3;
    private static final int NOT_RANGE = 4;
    /**
     * A CHAR_SET or NOT_CHAR_SET element holds every char listed between the brackets, in pattern
     * order.
     */
    private static final int CHAR_SET = 5;
    private static final int NOT_CHAR_SET = 6;

    public BinaryOperation(int opcode, Object left, Object right) {
        this.opcode = opcode;
        this.left = left;
        this.right = right;
        
        // A quantified subquery arrives with its quantifier code, 1083 or 1084, stored on the
        // subquery. The two codes are swapped so this operation carries the quantifier and the
        // subquery keeps the comparison operator. evaluate and appendSql expect that layout for
        // those opcodes.
        if (right instanceof SubqueryValue) {
            SubqueryValue sub = (SubqueryValue) right;
          
            if (sub.operatorCode == 1083 ||
                    sub.operatorCode == 1084) {
                this.opcode = sub.operatorCode;
                sub.operatorCode = opcode;
            }
        }
    }

    @Override
    public Object clone() {
        // Builds the copy through the constructor from TypeConverter.copyValue of both operands,
        // so a subquery operand passes through the same quantifier check again.
        return new BinaryOperation(opcode, TypeConverter.copyValue(left), 
                TypeConverter.copyValue(right));
    }

    @Override
    public boolean equals(Object o) {
        // Cell wrappers are unwrapped however deeply they nest, so an operation equals a cell that
        // holds an equal operation.
        while (o instanceof Cell) {
            o = ((Cell) o).getValue();
        }
        
        // Equal only with the same opcode and operands that valuesEqual accepts pairwise. Left is
        // never compared with the other side's right, so a comparison and its mirrored form are
        // unequal.
        if (o instanceof BinaryOperation && opcode == 
            ((BinaryOperation) o).opcode) {
            BinaryOperation obo = (BinaryOperation) o;
            return TypeConverter.valuesEqual(left, obo.left, false) &&
                   TypeConverter.valuesEqual(right, obo.right, false);
        }
        return false;
    }

    /**
     * Resolves the operand data of a LIKE, BETWEEN, IN or ORDER BY
     * operation. For LIKE this is the literal prefix of the pattern.
     * 
     * @param opcode the operator code.
     * @param value the operand data of the operation.
     * @param p the evaluation flags.
     * @param st passed on to the value resolution.
     * @return the resolved data.
     * @throws SQLException if a value can't be resolved.
     */
    public static final Object computeOp(int opcode, Object value, int p,
                                         String st) throws SQLException {
        switch (opcode) {
        // For LIKE the result is the pattern's literal prefix as bytes; for example 'ab%c' gives
        // the bytes of 'ab'. A pattern that begins with a wildcard stores a count of -1 and gives
        // EMPTY_VALUE instead.
        case 1071:
        case 1072: {
            Object[] obs = (Object[]) value;
            // A 7-slot array carries a pattern expression, so it is re-resolved first and
            // recompiled if its text changed.
            if (obs.length == 7) {
                refreshPattern(obs, p, st);
            }
            if (((Number) obs[4]).intValue() < 0) {
                return Constants.EMPTY_VALUE;
            } else {
                return TypeConverter.toByteArray(patternText(obs), st);
            }
        }
        // BETWEEN data is [sign, low, high, symmetric]. The copy of the middle slots holds the
        // bounds, and each bound is resolved in place in the copy, leaving the stored operands
        // untouched.
        case 1078: {
            Object[] values = (Object[]) value;
            Object[] a = ArrayUtil.copyObjects(values, 1, values.length - 2,
                                               values.length - 2);
            SqlOps.mapArrayInto(a, a, p, st);
            return a;
        }
        // IN data is [sign, values...]. A lone subquery supplies its column values; otherwise the
        // listed values after the sign slot are copied and resolved in the copy.
        case 1081: {
            Object[] values = (Object[]) value;
            Object[] a;
            if (values.length == 2 && values[1] instanceof
                SubqueryValue) {
                a = ((SubqueryValue) values[1]).getColumnValues(p, st);
            } else {
                a = ArrayUtil.copyObjects(values, 1, values.length - 1,
                                           values.length - 1);
                SqlOps.mapArrayInto(a, a, p, st);
            }
            return a;
        }
        // ORDER BY data is returned exactly as stored, without resolution.
        case 1093:
            return value;
        default:
            return SqlOps.resolveValue(value, p, st);
        }
    }

    @Override
    public Object evaluate(int p, String st) throws SQLException {
        switch (opcode) {
        // LIKE is matched case-sensitively unless flag 8 is set in p. With the flag set, control
        // falls through to the case-insensitive 1072 path.
        case 1071: {
            if ((p & 8) == 0) {
              return matchLike(left, (Object[]) right, p, st);
            }
          }
        case 1072: return matchInsensitive(left, (Object[]) right, p, st);
        case 1081: return evalIn(left, (Object[]) right, p, st);
        case 1078: return evalBetween(left, (Object[]) right, p, st);
        // Quantified comparison: the left value is resolved, and the subquery, which holds the
        // comparison operator, compares it against its rows.
        case 1083:
        case 1084: {
            Object value = SqlOps.resolveValue(left, p, st);
            return ((SubqueryValue) right).compareWith(opcode, value, p,
                                                       st);
        }
        // With an array on the left, 1082 compares two rows using 1036. Otherwise it is EXISTS,
        // and exists receives true for the plain form and false when left is non-null, which
        // appendSql renders as NOT EXISTS.
        case 1082: {
            if (left instanceof Object[]) {
                return SqlOps.compareArrays(1036, (Object[]) left,
                                            (Object[]) right, p, st);
            }
            SubqueryValue r = (SubqueryValue) right;
            return r.exists(left == null);
        }
        case 1101:
        case 1103:
        case 1105:
        case 1106: {
            // The left operand is converted to an ExtendedValue. If the first conversion throws,
            // it is retried with the last argument true, and an exception from the retry
            // propagates to the caller.
            ExtendedValue left;
            try {
                left = SqlOps.toJsonValue(this.left, p, st, false);
            } catch (SQLException e) {
                left = SqlOps.toJsonValue(this.left, p, st, true);
            }
            return SqlOps.evaluateBinary(opcode, (Object) left, right, p, st);
        } 
        // Index access is delegated whole; the right operand is the array of index expressions.
        case 1201: {
            return SqlOps.evaluateBinary(opcode, left, right, p, st);
        }
        default:
            // Row values of equal length are compared element by element while still unresolved.
            // Arrays of different lengths fall through to scalar resolution below.
            if (left instanceof Object[] && right instanceof Object[]) {
                Object[] l = (Object[]) left;
                Object[] r = (Object[]) right;

                if (l.length == r.length)
                    return SqlOps.compareArrays(opcode, l, r, p, st);
            }
            Object l = SqlOps.resolveValue(left, p, st);
            Object r = SqlOps.resolveValue(right, p, st);
            
            int tl = JdbcValueConverter.inferSqlType(l);
            int tr = JdbcValueConverter.inferSqlType(r);

            // This applies when both sides have known but different SQL types and the opcode is
            // one of the six comparisons listed. The side facing a VARCHAR is cast to VARCHAR so
            // both sides compare under one type. A Date on the left facing a string is not cast.
            if (tl != tr && tl != Types.NULL 
              && tr != Types.NULL) {
                switch (opcode) {
                case 1031: 
                case 1032:
                case 1033: 
                case 1034:
                case 1036:
                case 1037: {
                    if (tr == Types.VARCHAR) {
                        try {
                          if (l instanceof Date) {
                            break;
                          }
                          // p_left is true when resolution returned the stored operand itself,
                          // meaning it is a plain value. The cast result is then written back into
                          // the field, so later evaluations skip the cast.
                          boolean p_left = this.left == l; 
                          l = SqlOps.castToType(tr, left, p, st);
                          tl = JdbcValueConverter.inferSqlType(l);
                          if (p_left) {
                            this.left = l;
                          }
                        } catch (SQLException e) {
                        }                    
                    } else if (tl == Types.VARCHAR) {
                        // Mirror branch for the right operand. A failed cast in either branch is
                        // ignored, and the original values and types are compared.
                        try {
                          boolean p_right = r == right; 
                          r = SqlOps.castToType(tl, right, p, st);
                          tr = JdbcValueConverter.inferSqlType(r);
                          if (p_right) {
                            this.right = r;
                          }
                        } catch (SQLException e) {
                        }
                    }
                }
                }
            }
            // evaluateTyped receives the types recomputed after any cast, not the types first
            // inferred.
            return SqlOps.evaluateTyped(opcode, tl, l, tr, r, p, st);
        }
    }

    @Override
    public int getLength(int DRIVER_TYPE_) throws SQLException {
        // Cost is SqlOps.totalLength over this operation's kind and both operands.
        return SqlOps.totalLength(getSqlType(), new Object[] 
                                 { left, right }, DRIVER_TYPE_, this);
    }
    
    @Override
    public String toString() {
        // toString renders the formatted form, with mapv false.
        return appendSql(new StringBuffer(), false).toString();
    }
    
    @Override
    public int hashCode() {
        // The hash comes from the text produced by appendTo, the mapped form, not from the
        // toString text.
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        return appendSql(sb, true);
    }

    private static final StringBuffer appendValue(StringBuffer sb, Object value,
                                                  boolean mapv) {
        // mapv selects SqlOps.appendValue, which appendTo uses, or appendFormatted, which toString
        // uses.
        return mapv ? SqlOps.appendValue(sb, value)
                     : SqlOps.appendFormatted(sb, value, true);
    }

    private StringBuffer appendSql(StringBuffer b, boolean mapv) {
        switch (opcode) {
        case 1071:
        case 1072:
        case 1078:
        case 1081:
            return appendPredicate(b, opcode, left, (Object[]) 
                                   right, mapv);
        // A row comparison renders as (a,b)=(c,d). Otherwise the operation renders as EXISTS,
        // prefixed by NOT when left is non-null.
        case 1082: {
            if (left instanceof Object[]) {
                b.append('(');
                if (mapv) {
                    SqlOps.appendList(b, (Object[]) left, 0, ((Object[]) left)
                            .length);
                }
                else {
                    SqlOps.appendQuotedList(b, (Object[]) left, 0,
                                            ((Object[]) left).length);
                }
                b.append(')');
                b.append('=');
                b.append('(');
                if (mapv) {
                    SqlOps.appendList(b, (Object[]) right, 0,
                                      ((Object[]) right).length);
                }
                else {
                    SqlOps.appendQuotedList(b, (Object[]) right, 0,
                                            ((Object[]) right).length);
                }
                return b.append(')');
            }
            if (left != null) {
                b.append(" NOT ");
            }
            b.append("EXISTS(");
            appendValue(b, right, mapv);
            return b.append(')');
        }
        // Renders the left operand, then the comparison symbol held by the subquery, then the
        // quantifier symbol, then the parenthesized subquery. The left side is parenthesized
        // against the comparison's precedence, not the quantifier's.
        case 1083:
        case 1084: {
            int EX_TYPE = ((SubqueryValue) right).operatorCode;
            int sT = SqlOps.precedenceOf(EX_TYPE);
            appendOperand(b, sT, left, mapv);
            b.append(Constants.operatorSymbol(EX_TYPE));
            b.append(Constants.operatorSymbol(opcode));
            b.append('(');
            appendValue(b, right, mapv);
            return b.append(')');
        }
        // right is Boolean.TRUE only for a descending term; any other value renders as ascending.
        case 1093:
            b.append("ORDER BY ");
            appendValue(b, left, mapv);
            if (right == Boolean.TRUE) {
                b.append(" DESC");
            }
            return b;
        // Index access renders as left[i][j], with one bracket pair for each index in right.
        case 1201: {
            appendValue(b, left, mapv);
            Object[] obs = (Object[]) right;
            for (int i = 0; i < obs.length; i ++) {
                b.append('[');
                appendValue(b, obs[i], mapv);
                b.append(']');
            }
            return b;
        }
        default: {
            // Each operand is parenthesized when it binds looser than this operator.
            int sT = SqlOps.precedenceOf(opcode);
            appendOperand(b, sT, left, mapv);
            switch (opcode) {
            // Opcodes 1042 and 1043 get a space on each side of their symbol, so the symbol does
            // not run into the operands.
            case 1042:
            case 1043: b.append(' ');
            }
            b.append(Constants.operatorSymbol(opcode));
            switch (opcode) {
            case 1042:
            case 1043: b.append(' ');
            }
            return appendOperand(b, sT, right, mapv);
        }
        }
    }

    protected static final StringBuffer appendOperand(StringBuffer b, int pc,
                                                      Object o, boolean mapv) {
        // Only Placeholder operands can need parentheses. An operand whose precedence code is
        // below pc is wrapped; for example, pc 5 with a child code of 3 gives "(child)", while
        // equal codes are not wrapped.
        if ((o instanceof Placeholder)
            && pc > ((Placeholder) o).getTypeCode()) {
            b.append('(');
            appendValue(b, o, mapv);
            return b.append(')');
        }
        return appendValue(b, o, mapv);
    }

    private static final StringBuffer appendPredicate(StringBuffer b, int opcode,
              Object left, Object[] right, boolean mapv) {
        // LIKE keeps its negation in slot 2 and its escape in slot 3; IN and BETWEEN keep their
        // negation in slot 0.
        if (opcode == 1071 || opcode == 1072) {
            appendValue(b, left, mapv);
            if (right[2] != null) {
              b.append(" NOT");
            }
            b.append(' ');
            if (opcode == 1072) {
              b.append('I');
            }
            b.append("LIKE ");
            // A 5-slot literal pattern renders slot 0, and a 7-slot pattern expression renders
            // slot 5.
            if (right.length == 5) {
              appendValue(b, right[0], mapv);
            } else {
              appendValue(b, right[5], mapv);
            }
            if (right[3] != null) {
              b.append(" {ESCAPE '" + right[3] + "'}");
            }
            return b;
        } else if (opcode == 1081) {
            appendValue(b, left, mapv);
            if (right[0] != null) {
              b.append(" NOT");
            }
            b.append(" IN ");
            b.append('(');
            if (mapv) {
              SqlOps.appendList(b, right, 1, right.length - 1);
            }
            else {
              SqlOps.appendQuotedList(b, right, 1, right.length - 1);
            }
            return b.append(')');
        }
        else if (right[3] == Boolean.TRUE) {
            // Slot 3 set to TRUE marks the symmetric form, which is rendered in call style with
            // the three values inside parentheses.
            if (right[0] != null) {
              b.append(" NOT");
            }
            b.append(" BETWEEN");
            b.append('(');
            appendValue(b, left, mapv);
            b.append(',');
            appendValue(b, right[1], mapv);
            b.append(',');
            appendValue(b, right[2], mapv);
            return b.append(')');
        } else {
            // The plain form renders as x BETWEEN low AND high, with NOT before BETWEEN when
            // negated.
            appendValue(b, left, mapv);
            if (right[0] != null) {
                b.append(" NOT");
            }
            b.append(" BETWEEN ");
            appendValue(b, right[1], mapv);
            b.append(" AND ");
            return appendValue(b, right[2], mapv);
        }
    }

    @Override
    public int getTypeCode() {
        // appendOperand compares this precedence against the parent's to decide on parentheses.
        return SqlOps.precedenceOf(opcode);
    }

    @Override
    public final int getSqlType() {
        // Index access takes its kind from the element type reached after applying every index.
        if (opcode == 1201) {
            return findKind(left, (Object[]) right, 0);
        }
        
        // When the opcode has no fixed result type, normalizeType returns the unset marker. The
        // type then comes from commonType of both operand SQL types.
        int k = SqlOps.normalizeType(opcode);
        if (k == -80298029) {
            k = SqlOps.commonType(opcode, JdbcValueConverter.getSqlType(left),
                                   JdbcValueConverter.getSqlType(right));
        }
        return k;
    }
    
    private static int findKind(Object o, Object[] b, int d) {
        // Walks o down one nesting level per index in b, with d counting the indices consumed.
        // Once d reaches b.length, a non-null value's SQL type is the answer. For example,
        // {{1,2},{3}} with two indices goes to {1,2} at depth 1, then to 1 at depth 2, giving the
        // type of 1.
        if (o != null && d >= b.length) {
            return JdbcValueConverter.getSqlType(o);
        }
        if (o instanceof Cell) {
            return findKind(((Cell) o).getValue(), b, d);
        }
        // Column metadata answers from its type arguments: type[0] when their length minus 4
        // equals d, otherwise Types.ARRAY. Missing arguments mean unknown.
        if (o instanceof ColumnMeta) {
            int[] type = ((ColumnMeta) o).getTypeArgs();
            if (type != null) {
                return type.length - 4 == d ? type[0] : Types.ARRAY; 
            }
            return -80298029;
        }
        // A deferred value is evaluated with flags 96 and no string argument. A failure yields the
        // unset marker instead of propagating.
        if (o instanceof DeferredValue) {
            try {
                return findKind(((DeferredValue) o)
                                           .evaluate(96, null), b, d);
            } 
            catch (SQLException e) {
                return -80298029;
            }
        }
        if (o instanceof Object[]) {
            Object[] oo = (Object[]) o;
            for (int i = 0; i < oo.length; i ++) {
                int k = findKind(oo[i], b, d + 1);
                if (k != -80298029) {
                    return k;
                }
            }
            return -80298029;
        }
        return -80298029;
    }

    @Override
    public boolean hasNullValue() {
        // LIKE, BETWEEN, IN and quantified comparisons always report true. EXISTS also reports
        // true. Row comparisons and the remaining opcodes report true only when an operand holds
        // an unresolved parameter.
        switch (opcode) {
        case 1084:
        case 1083:
        case 1072:
        case 1071:
        case 1078:
        case 1081:
            return true;
        case 1082:
            if (left instanceof Object[]) {
                return SqlOps.hasUnresolvedParam(left) ||
                      SqlOps.hasUnresolvedParam(right);
            }
            return true;
        default:
            return SqlOps.hasUnresolvedParam(left) || SqlOps.hasUnresolvedParam(right);
        }
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Fields are written in the order opcode, left, right, and readObject must read them in
        // that same order.
        oos.writeInt(opcode);
        oos.writeObject(left);
        oos.writeObject(right);
    }

    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        // Restores the fields directly rather than through the constructor, so the quantifier swap
        // is not applied a second time to a subquery operand.
        opcode = ois.readInt();
        left = ois.readObject();
        right = ois.readObject();
    }

    /**
     * Swaps the operands of a comparison and mirrors its operator.
     */
    public void negate() {
        // For example, 1031 with operands (a, b) becomes 1032 with (b, a). 1035 and 1036 keep
        // their code and only swap operands, and 1037 becomes 1036.
        switch (opcode) {
        case 1031: opcode = 1032;
        break;
        case 1032: opcode = 1031;
        break;
        case 1033: opcode = 1034;
        break;
        case 1034: opcode = 1033;
        break;
        case 1035:
        case 1036:
        break;
        case 1037: opcode = 1036;
        break;
        // Any other opcode returns before the swap, leaving the operation unchanged.
        default:
            return;
        }
        Object temp = left;
        left = right;
        right = temp;
    }

    /**
     * The right array's slots are: 0 compiled elements, 1 element modes, 2 sign (non-null for
     * NOT), 3 escape char, and 4 the boxed count of leading literal elements. A non-String pattern
     * adds slot 5 for the expression and slot 6 for the last resolved text.
     */
    public static final BinaryOperation createLike(int opcode, Object left,
            Object pattern, Character escape, Boolean sign) throws SQLException {
        if (pattern instanceof NativeFunction) {
            NativeFunction npattern = (NativeFunction) pattern;
            if (left instanceof NativeFunction) {
                NativeFunction nleft = (NativeFunction) left;
                // the same function on both sides: compare the arguments case-insensitively
                if (nleft.getFunctionId() == 68 && 
                        npattern.getFunctionId() == 68
                      || nleft.getFunctionId() == 69 
                         && npattern.getFunctionId() == 69) {
                    left = nleft.getParameter(0);
                    pattern = npattern.getParameter(0);
                    opcode = 1072;
                }
            }
        } 
        // A pattern without unresolved parameters is resolved now with flags 96. A constant text
        // pattern therefore becomes a String and is compiled once, here.
        if (!SqlOps.hasUnresolvedParam(pattern)) {
          pattern = SqlOps.resolveValue(pattern, 96, null);
        }
        Object[] right = new Object[pattern instanceof String ? 5 : 7];
        right[2] = sign;
        right[3] = escape;
        if (right.length == 5) {
            compilePattern(right, (String) pattern);
            // A case-sensitive pattern made only of literals needs no matching. For example,
            // 'a\%b' with escape '\' compiles to three literals with a count of 3, and becomes a
            // 1036 comparison with a%b, or 1035 when negated.
            if (opcode == 1071 && 
                  ((Number) right[4]).intValue() == ((char[][]) right[0]).length) {
              return new BinaryOperation(sign == null ? 1036 : 1035, left, patternText(right));
            }
        } else {
            // A pattern expression is stored so it can be compiled at evaluation time by
            // refreshPattern.
            right[5] = pattern;
        }
        return new BinaryOperation(opcode, left, right);
    }

    public static final Object createBetween(Object left, Boolean sign,
            Object low, Object high, Boolean symmetric) {
        // Constant bounds are checked once, when the predicate is not negated. If low and high
        // satisfy both 1033 and 1036, the range is a single value and becomes a 1036 comparison
        // with low. If they satisfy 1033 but not 1036, the result is the constant FALSE.
        // Parameters or a failing comparison skip this fold.
        if (sign == null && !SqlOps.hasUnresolvedParam(low)
            && !SqlOps.hasUnresolvedParam(high)) {
            try {
                Object b = SqlOps.evaluateBinary(1033, low, high,
                                                 96, null);
                if (b instanceof Boolean && ((Boolean) b).booleanValue()) {
                    b = SqlOps.evaluateBinary(1036, low, high,
                                              96, null);
                    if (((Boolean) b).booleanValue()) {
                        return new BinaryOperation(1036, left, low);
                    }
                    return Boolean.FALSE;
                }
            } catch (SQLException e) {
            }
        }
        // This slot layout is read by evalBetween, computeOp and appendPredicate.
        Object[] right = new Object[4];
        right[0] = sign;
        right[1] = low;
        right[2] = high;
        right[3] = symmetric;
        return new BinaryOperation(1078, left, right);
    }

    public static final BinaryOperation createIn(Object left, Boolean sign, Object right) {
        // A value list becomes [sign, v1, v2, ...].
        if (right instanceof Object[]) {
            Object[] others = (Object[]) right;
            Object[] vs = new Object[others.length + 1];
            vs[0] = sign;
            System.arraycopy(others, 0, vs, 1, others.length);
            return new BinaryOperation(1081, left, vs);
        }
        // A subquery becomes [sign, subquery], with the left side wrapped as a one-element row so
        // evalIn can pass it as an array.
        if (right instanceof SubqueryValue) {
            if (!(left instanceof Object[])) {
                left = new Object[] { left };
            }
            return new BinaryOperation(1081, left, new Object[] { sign, right });
        }
        // Any other right side becomes a single 1036 comparison, or 1035 when negated.
        return new BinaryOperation(sign == null ? 1036 : 1035,
                                   left, right);
    }

    private static final void compilePattern(Object[] data, String text) {
        // Turns pattern text into parallel arrays of element chars and modes, then stores them
        // with the leading-literal count in data slots 0, 1 and 4. The count stops growing at the
        // first wildcard or bracket set. It is -1 when the first element is one of those, and 0
        // for an empty or null pattern. For example, 'ab_%' gives elements a, b, _, % with a count
        // of 2.
        Character ESCAPE = (Character) data[3];
        boolean WILDCARDP = (ESCAPE == null ? false : true);
        boolean emb_asterisk = false;
        int matcheds = 0;

        int patternLen = text == null ? 0 : text.length();
        char[][] paras = new char[patternLen][];
        int[] mode = new int[patternLen];
        int pIdx = 0;

        int lastMode = 0;
        for (int i = 0; i < patternLen; i ++) {
            paras[pIdx] = new char[1];
            paras[pIdx][0] = text.charAt(i);
            // The escape char makes the next char a literal. An escape in the last position is not
            // treated as an escape and is examined as an ordinary char.
            if (WILDCARDP && paras[pIdx][0] == ESCAPE.charValue()
                && i < patternLen - 1) {
                mode[pIdx] = LITERAL;
                paras[pIdx][0] = text.charAt(++i);
            } else if (paras[pIdx][0] == '_') {
                if (lastMode == ANY_CHARS) {
                    mode[pIdx - 1] = ANY_CHAR;
                    mode[pIdx] = ANY_CHARS;
                    paras[pIdx - 1][0] = '_';
                    paras[pIdx][0] = '%';
                }
                else {
                    mode[pIdx] = ANY_CHAR;
                    emb_asterisk = true;
                }
            } else if (paras[pIdx][0] == '%') {
                // A '%' that follows ANY_CHARS is skipped without advancing pIdx, so '%%'
                // collapses into one element.
                if (lastMode == ANY_CHARS) {
                    continue;
                }
                mode[pIdx] = ANY_CHARS;
                emb_asterisk = true;
            } else if (paras[pIdx][0] == '[' && i + 2 < patternLen) {
                int k;
                for (k = i + 1; k < patternLen
                                && text.charAt(k) != ']'; k++) ;
                if (k > i + 1 && k < patternLen) {
                    if (k > i + 2 || text.charAt(i + 1) != '^') {
                        int n = 1;
                        if (text.charAt(i + n) == '^') {
                            mode[pIdx] = NOT_CHAR_SET;
                            n++;
                        }
                        else {
                            mode[pIdx] = CHAR_SET;
                        }
                        // Exactly three chars with '-' in the middle form a range: '[a-z]' gives
                        // RANGE (a, z) and '[^0-9]' gives NOT_RANGE (0, 9). Anything else, such as
                        // '[abc]' or '[a-]', becomes a set of the listed chars.
                        if (k - (i + n) == 3 && text.charAt(i + n + 1) == '-') {
                            mode[pIdx] = (mode[pIdx] == NOT_CHAR_SET ? NOT_RANGE
                                                            : RANGE);
                            paras[pIdx] = new char[] { text.charAt(i + n),
                                    text.charAt(i + n + 2) };
                        }
                        else {
                            paras[pIdx] = text.substring(i + n, k)
                                    .toCharArray();
                        }
                        // i jumps to the ']' so the loop resumes after the bracket.
                        i = k;
                        emb_asterisk = true;
                    }
                }
            }
            // Once any wildcard or set has appeared, later literals no longer count toward the
            // prefix.
            if (!emb_asterisk) {
                matcheds++;
            }
            lastMode = mode[pIdx++];
        }
        // A pattern that starts with a wildcard gets -1, which distinguishes it from the empty
        // pattern's 0.
        if (matcheds == 0 && emb_asterisk) {
            matcheds = -1;
        }
        // The arrays are trimmed when escapes, brackets or collapsed '%' produced fewer elements
        // than chars.
        if (pIdx == paras.length) {
            data[0] = paras;
            data[1] = mode;
        }
        else {
            char[][] ps = new char[pIdx][];
            int[] modi = new int[pIdx];
            System.arraycopy(paras, 0, ps, 0, pIdx);
            System.arraycopy(mode, 0, modi, 0, pIdx);
            data[0] = ps;
            data[1] = modi;
        }
        data[4] = TypeConverter.boxInt(matcheds);
    }

    private static final void refreshPattern(Object[] obs, int p, String s) 
      throws SQLException {
        // Slot 6 caches the last resolved pattern value. Recompilation into slots 0, 1 and 4
        // happens only when the new value differs by identity and, for strings, by content, so a
        // repeated parameter value reuses the compiled arrays.
        Object c = SqlOps.resolveValue(obs[5], p, s);
        if (c != obs[6]) {
            c = SqlOps.castToType(Types.VARCHAR, c, p, s);
            // After the VARCHAR cast, anything other than a String or null raises an SQLException
            // with code 139299.
            if (!(c instanceof String) && c != null) {
                throw DriverRegistry.newSqlException("An unkown pattern parameters "
                        + c, 139299);
            }
            if (c != obs[6] && (!(c instanceof String) || !((String) c)
            .equals(obs[6]))) {
                obs[6] = c;
                compilePattern(obs, (String) c);
            }
        }
    }

    public static final Boolean matchLike(Object valL, Object[] right,
                          int DRIVER_TYPE_, String s) throws SQLException {
        // Casts the value to LONGVARCHAR and refreshes an expression pattern. It then matches
        // case-sensitively and inverts the result when sign slot 2 is set. A null value reaches
        // the matcher with length 0.
        Object val = SqlOps.castToType(Types.LONGVARCHAR, valL, DRIVER_TYPE_, s);
        if (right.length == 7) {
            refreshPattern(right, DRIVER_TYPE_, s);
        }

        char[][] pattern = (char[][]) right[0];
        boolean fake = false;
        // With no compiled elements, only a null value matches, and the sign slot is not applied.
        if (pattern == null) {
            return val == null ? Boolean.TRUE : Boolean.FALSE;
        } 

        if (val instanceof char[]) {
            fake = true;
        } else if (val == null) {
            fake = true;
        }
        if (fake) {
            char[] s1 = (char[]) val;
            boolean matched = matchSensitive(pattern, (int[]) right[1], 0, s1, 0,
                    s1 == null ? 0 : s1.length);
            if (right[2] == null) {
                return matched ? Boolean.TRUE : Boolean.FALSE;
            }
            else {
              return matched ? Boolean.FALSE : Boolean.TRUE;
            }
        }
        return null;
    }

    private static String patternText(Object[] right) {
        // Joins the first char of each of the first count elements, so callers use it only when
        // the count is non-negative. For example, compiled 'ab%' with a count of 2 gives "ab".
        int ct = ((Number) right[4]).intValue();
        char[][] pattern = (char[][]) right[0];
        char[] sp = new char[ct];
        for (int i = 0; i < sp.length; i++) {
            sp[i] = pattern[i][0];
        }
        return TypeConverter.charsToString(sp);
    }

    private static final boolean matchSensitive(char[][] pattern, int[] mode,
                       int pIdx, char[] val, int sIdx, int sLen) {
        // A backtracking matcher that walks the pattern elements from pIdx while consuming val
        // from sIdx. It succeeds only if the last element ends exactly at sLen. Only ANY_CHARS
        // recurses.
        for (; pIdx < pattern.length; pIdx++) {
            switch (mode[pIdx]) {
            case LITERAL: {
                if (sIdx >= sLen || pattern[pIdx][0] != val[sIdx++]) {
                    return false;
                }
            }
                break;
            case ANY_CHAR: { // _
                if (sIdx ++ >= sLen) {
                    return false;
                }
            }
                break;
            case ANY_CHARS: { // %
                // A trailing '%' matches whatever is left. Otherwise each start position is tried
                // in turn, skipping positions where a literal next element cannot match the first
                // char. For example, 'a%c' against 'abc' skips 'b' and succeeds starting from 'c'.
                pIdx++;
                if (pIdx >= pattern.length) {
                    return true;
                }
                while (sIdx < sLen) {
                    if (mode[pIdx] != LITERAL || pattern[pIdx][0] == val[sIdx]) {
                        if (matchSensitive(pattern, mode, pIdx, val, sIdx, sLen)) {
                            return true;
                        }
                    }
                    sIdx++;
                }
                return false;
            }
            case RANGE: { // [a-z]
                if (sIdx >= sLen) {
                    return false;
                }
                // The range test is inclusive on both bounds, so '[a-c]' accepts 'a' and 'c'.
                if (pattern[pIdx][0] > val[sIdx] || pattern[pIdx][1] < val[sIdx]) {
                    return false;
                }
                sIdx ++;
            }
                break;
            case NOT_RANGE: { // [^a-z]
                if (sIdx >= sLen) {
                    return false;
                }
                if (pattern[pIdx][0] <= val[sIdx] && pattern[pIdx][1] >= val[sIdx]) {
                    return false;
                }
                sIdx ++;
            }
                break;
            case CHAR_SET: { // [abc]
                if (sIdx >= sLen) {
                    return false;
                }
                int i = 0;
                for (; i < pattern[pIdx].length; i++) {
                    if (pattern[pIdx][i] == val[sIdx]) {
                        break;
                    }
                }
                if (i == pattern[pIdx].length) {
                    return false;
                }
                sIdx ++;
            }
                break;
            case NOT_CHAR_SET: { // [^abc]
                if (sIdx >= sLen) {
                    return false;
                }
                for (int i = 0; i < pattern[pIdx].length; i++) {
                    if (pattern[pIdx][i] == val[sIdx]) {
                        return false;
                    }
                }
                sIdx ++;
            }
            }
        }
        // All elements were consumed without failure. For example, 'ab' against 'abc' fails here
        // because one char is left over.
        return sIdx == sLen;
    }

    public static final Boolean matchInsensitive(Object valL, Object[] right, int p,
                      String st) throws SQLException {
        // Same flow as matchLike, including the null and sign handling, but matched through
        // matchFolded.
        Object val = SqlOps.castToType(Types.LONGVARCHAR, valL, p, st);
        if (right.length == 7) {
            refreshPattern(right, p, st);
        }

        char[][] pattern = (char[][]) right[0];
        boolean fake = false;
        if (pattern == null) {
            return val == null ? Boolean.TRUE : Boolean.FALSE;
        } 

        if (val instanceof char[]) {
            fake = true;
        } else if (val == null) {
            fake = true;
        }
        if (fake) {
            char[] s1 = (char[]) val;
            boolean matched = matchFolded(pattern, (int[]) right[1], 0, s1, 0,
                    s1 == null ? 0 : s1.length);
            if (right[2] == null) {
                return matched ? Boolean.TRUE : Boolean.FALSE;
            }
            else {
              return matched ? Boolean.FALSE : Boolean.TRUE;
            }
        }
        return null;
    }

    private static final boolean matchFolded(char[][] pattern, int[] mode, int pIdx,
                      char[] val, int sIdx, int sLen) {
        // Same algorithm as matchSensitive, but every char and range bound is compared after
        // Character.toLowerCase, so 'A' matches 'a'.
        for (; pIdx < pattern.length; pIdx++) {
            switch (mode[pIdx]) {
            case LITERAL: {
                if (sIdx >= sLen) {
                    return false;
                }
                if (Character.toLowerCase(pattern[pIdx][0]) != Character
                    .toLowerCase(val[sIdx])) {
                    return false;
                }
                sIdx ++;
            }
                break;
            case ANY_CHAR: { // _
                if (sIdx ++ >= sLen) {
                    return false;
                }
            }
                break;
            case ANY_CHARS: { // %
                pIdx++;
                if (pIdx >= pattern.length) {
                    return true;
                }
                // The next element's first char is lowered once, before the scan. It is used for
                // skipping only when that element is a literal.
                char firstChar = Character.toLowerCase(pattern[pIdx][0]);
                while (sIdx < sLen) {
                    if (mode[pIdx] != LITERAL || firstChar == Character.toLowerCase(val[sIdx])) {
                        if (matchFolded(pattern, mode, pIdx, val, sIdx, sLen)) {
                            return true;
                        }
                    }
                    sIdx++;
                }
                return false;
            }
            case RANGE: { // [a-z]
                if (sIdx >= sLen) {
                    return false;
                }
                if (Character.toLowerCase(pattern[pIdx][0]) > Character
                            .toLowerCase(val[sIdx])
                    || Character.toLowerCase(pattern[pIdx][1]) < Character
                            .toLowerCase(val[sIdx])) {
                    return false;
                }
                sIdx ++;
            }
                break;
            case NOT_RANGE: { // [^a-z]
                if (sIdx >= sLen) {
                    return false;
                }
                if (Character.toLowerCase(pattern[pIdx][0]) <= Character
                            .toLowerCase(val[sIdx])
                    && Character.toLowerCase(pattern[pIdx][1]) >= Character
                            .toLowerCase(val[sIdx])) {
                    return false;
                }
                sIdx ++;
            }
                break;
            case CHAR_SET: { // [abc]
                if (sIdx >= sLen) {
                    return false;
                }
                char ch = Character.toLowerCase(val[sIdx]);
                int i = 0;
                for (; i < pattern[pIdx].length; i++) {
                    if (Character.toLowerCase(pattern[pIdx][i]) == ch) {
                        break;
                    }
                }
                if (i == pattern[pIdx].length) {
                    return false;
                }
                sIdx ++;
            }
                break;
            case NOT_CHAR_SET: { // [^abc]
                if (sIdx >= sLen) {
                    return false;
                }
                char ch = Character.toLowerCase(val[sIdx]);
                for (int i = 0; i < pattern[pIdx].length; i++) {
                    if (Character.toLowerCase(pattern[pIdx][i]) == ch) {
                        return false;
                    }
                }
                sIdx ++;
            }
            }
        }
        return sIdx == sLen;
    }

    private static final Boolean evalIn(Object left, Object[] right,
                      int p, String st)
            throws SQLException {
        // A left value still holding an unresolved parameter yields null. Plain IN uses 1036 and
        // NOT IN uses 1035.
        Object i = SqlOps.resolveValue(left, p, st);
        if (SqlOps.hasUnresolvedParam(i)) {
            return null;
        }
        int op = (right[0] == null ? 1036 : 1035);
        // A subquery list compares the left row against the subquery rows through evaluateIn,
        // which is why createIn wraps a scalar left side in an array.
        if (right.length == 2 && right[1] instanceof SubqueryValue) {
            SubqueryValue sva = (SubqueryValue) right[1];
            return sva.evaluateIn(op, (Object[]) i, p, st);
        }

        Boolean b = null;
        // The loop stops at the first TRUE for IN and at the first FALSE for NOT IN; otherwise the
        // last comparison's result is returned. For example, 2 IN (1, 2, 3) stops at the second
        // value with TRUE. An empty list returns null.
        for (int j = 1; j < right.length; j++) {
            Object i1 = SqlOps.resolveValue(right[j], p, st);
            Boolean b1 = (Boolean) SqlOps.evaluateBinary(op, i, i1, p, st);
            b = b1;
            if (b.booleanValue() ? right[0] == null : right[0] != null) {
                break;
            }
        }
        return b;
    }

    private static final Boolean evalBetween(Object i, Object[] right,
                      int p, String st)
            throws SQLException {
        // Checks the low bound first and short-circuits. Plain BETWEEN uses 1033 against low and
        // 1034 against high, and returns FALSE as soon as the low check fails. NOT BETWEEN uses
        // 1032 against low and 1031 against high, and returns TRUE as soon as the low check
        // passes. The high bound is resolved only when needed.
        i = SqlOps.resolveValue(i, p, st);
        if (SqlOps.hasUnresolvedParam(i)) {
            return null;
        }
        int op = (right[0] == null ? 1033 : 1032);
        int ol = (right[0] == null ? 1034 : 1031);

        Object temp = SqlOps.resolveValue(right[1], p, st);
        Boolean b1 = (Boolean) SqlOps.evaluateBinary(op, i, temp, p, st);
        if (b1.booleanValue()) {
            if (right[0] != null) {
                return b1;
            }
        } else if (right[0] == null) {
            return b1;
        }
        temp = SqlOps.resolveValue(right[2], p, st);
        return (Boolean) SqlOps.evaluateBinary(ol, i, temp, p, st);
    }
}
