/*
 * Holds a one-operand SQL operator, given by typeCode, applied to an operand that may itself be
 * deferred. evaluate first resolves the operand to the requested type through SqlOps and then
 * applies the operator. The text forms render the operator before or after the operand; appendTo
 * includes casts and toString leaves them out.
 */
package com.valsalia.aggregate;

import com.valsalia.global.Constants;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.common.JdbcValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class UnaryOperation implements DeferredValue, Placeholder,Serializable {
	public int typeCode = -80298029;
	public Object value = null;

	protected UnaryOperation(int typeCode, Object value) {
		this.typeCode = typeCode;
		this.value = value;
	}

	@Override
	public Object clone() {
		return new UnaryOperation(typeCode, TypeConverter.copyValue(value));
	}

	@Override
	public boolean equals(Object other) {
		// Unwraps nested Cell holders, so an operation equals a cell that holds an equal
		// operation.
		while (other instanceof Cell)
			other = (((Cell) other)).getValue();

		if ((other instanceof UnaryOperation)
				&& (typeCode == ((UnaryOperation) other).typeCode))
		{
			UnaryOperation of = (UnaryOperation) other;
			// The operator codes must match, and the operands are compared through
			// TypeConverter.valuesEqual.
			return TypeConverter.valuesEqual(value, of.value, false);
		}

		return false;
	}

	@Override
	public final Object evaluate(int targetTypeCode, String preferredClass)
			throws SQLException {
		Object targetValue = SqlOps.resolveValue(value,
				targetTypeCode, preferredClass);

		return SqlOps.applyUnary(typeCode, targetValue);
	}

	@Override
	public int getLength(int targetType) throws SQLException {
		return SqlOps.lengthOfValue(getSqlType(), value, targetType);
	}
	
	@Override
	public String toString() {
		return appendValue(new StringBuffer(), false).toString();
	}

	@Override
	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		return appendValue(sb, true);
	}

	private StringBuffer appendValue(StringBuffer sb, boolean appendCast) {
		String opName = Constants.typeName(typeCode);
		int typePrecedence = SqlOps.precedenceOf(typeCode);
		switch (typeCode) {
		// These operators are written directly before their operand, with no space.
		case 1026:
		case 1057:
		case 1058:
			sb.append(opName);
			return BinaryOperation.appendOperand(sb, typePrecedence, value, appendCast);

		case 1076:
		case 1077: {
				// postfix operators follow their operand
				BinaryOperation.appendOperand(sb, typePrecedence, value, appendCast);
				// A postfix name that starts with a letter is separated from the operand by a
				// space, while a symbol follows the operand directly.
				if (Character.isLetter(opName.charAt(0))) {
					sb.append(' ');
				}
				return sb.append(opName);
			}
		default:
			sb.append(opName);
			sb.append(' ');
			return BinaryOperation.appendOperand(sb, typePrecedence, value, appendCast);
		}
	}

	@Override
	public int getTypeCode() {
		// Returns the operator's precedence from SqlOps, not typeCode itself.
		return SqlOps.precedenceOf(typeCode);
	}

	@Override
	public boolean hasNullValue() {
		return SqlOps.hasUnresolvedParam(value);
	}


    @Override
    public final int getSqlType( )
	{
		int returnType = SqlOps.normalizeType( typeCode );
		// For this returned code the result type is taken from the operand instead.
		if ( returnType == -80298029 )
			{ returnType = JdbcValueConverter.getSqlType( value ); }
        return returnType;
	}
    /**
     * Writes only the operator code and the operand.
     */
    private void writeFields( ObjectOutputStream out )
            throws java.io.IOException
    {
        out.writeInt(typeCode);
        out.writeObject(value);
    }
    private void readFields( ObjectInputStream in )
            throws java.io.IOException, java.lang.ClassNotFoundException
    {
        typeCode = in.readInt();
        value = in.readObject( );
    }
}
