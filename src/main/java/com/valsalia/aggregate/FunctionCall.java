/*
 * Represents a call to a named function supplied by an ExtendedFunctionInterface and holds its
 * argument expressions until evaluation. The constructor asks the function object once for the
 * return and parameter types. evaluate resolves or casts each argument by those types and hands
 * the results to the function. appendCall builds the text used by toString, appendTo and hashCode.
 * equals compares names ignoring case, then compares the argument arrays.
 */
package com.valsalia.aggregate;

import com.valsalia.global.DeferredValue;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.ExtendedFunctionInterface;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * 函数调用，包括自定义函数。
 */
public final class FunctionCall
    implements DeferredValue, Serializable {
  private ExtendedFunctionInterface function = null;
  private String functionName = null;
  private Object[] arguments = null;

  protected FunctionCall(ExtendedFunctionInterface function, String
                         functionName, Object[] arguments) {
    this.function = function;
    this.functionName = functionName;
    this.arguments = arguments;
    this.returnType = function.getType(functionName);
    this.parameterTypes = function.getParameterTypes(functionName);
  }

  private int returnType;
  private int[] parameterTypes;

  public int[] getParameterTypes() {
    return parameterTypes;
  }

  public Object clone(){
    // Only the arguments go through copyValue; the function object and name are shared, and the
    // constructor looks the types up again.
    return new FunctionCall(function, functionName,  (Object[])
                            TypeConverter.copyValue(arguments));
  }

  public String toString(){return appendCall(new StringBuffer(), functionName, arguments, false).toString();}
  /**
   * Lower-casing the name keeps the hash consistent with equals, which ignores name case.
   */
  public int hashCode(){return appendCall(new StringBuffer(), functionName.toLowerCase(java.util.Locale.ROOT), arguments, true).toString().hashCode();}
  public StringBuffer appendTo(StringBuffer buffer){
    return appendCall(buffer, functionName, arguments, true);
  }

  protected final static StringBuffer appendCall(StringBuffer buffer,
                                              String  functionName,
                                              Object arguments[], boolean quoted) {
    // quoted chooses appendQuotedList over appendList; a null argument array renders as the name
    // with empty parentheses, e.g. f().
    buffer.append(functionName);
    buffer.append('(');
    if (arguments != null) {
      if (!quoted)
        SqlOps.appendList(buffer, arguments, 0, arguments.length);
      else
        SqlOps.appendQuotedList(buffer, arguments, 0, arguments.length);
    }
    return buffer.append(')');
  }

  public Object[] getArguments(){ return arguments;}

  public boolean equals(Object other){
    // Unwraps nested cells so a Cell holding an equal call also matches.
    while(other instanceof Cell)
      other = ((Cell)other).getValue();
    if(other instanceof FunctionCall){
      FunctionCall f = (FunctionCall)other;
      if(functionName.equalsIgnoreCase(f.functionName))
        return TypeConverter.arraysEqual(arguments, f.arguments, false);
    }
    return false;
  }

  public Object evaluate(int timezone, String charset) throws SQLException {
    Object[] args = null;
    if (arguments == null) {
      args = null;
    } else if (parameterTypes == null) {
      args = SqlOps.mapArray(arguments, timezone, charset);
    } else {
      args = new Object[arguments.length];
      // Arguments past the end of the declared type list are only resolved; e.g. types {4} with
      // two arguments casts the first to type 4 and just resolves the second.
      for (int k = 0; k < arguments.length; k++) {
        // 参数类型为 0 时不做转换
        args[k] = k >= parameterTypes.length || parameterTypes[k] == 0 ?
                  SqlOps.resolveValue(arguments[k], timezone, charset) :
                  SqlOps.castToType(parameterTypes[k], arguments[k], timezone, charset);
      }
    }
    return function.evaluate(functionName, args);
  }

  public int getLength(int encoding) throws SQLException {
    // A fixed size for the return type wins; the function's estimate is used only when fixedLength
    // gives zero or less.
    int l = SqlOps.fixedLength(getSqlType());
    if(l > 0) return l;
    return function.estimateValueSize(functionName);
  }

  public int getSqlType(){ return returnType;}

  private void writeCall(java.io.ObjectOutputStream s) throws java.io.IOException{
    s.writeObject(functionName);
    // Writes the name, the count, then each argument: Serializable ones as objects, others as
    // their toString text, nulls as null.
    int l = arguments == null ? 0 : arguments.length;
    s.writeInt(l);
    for (int i = 0; i < l; i++) {
      if (arguments[i] == null)
        s.writeObject(null);
      else if (arguments[i] instanceof java.io.Serializable)
        s.writeObject(arguments[i]);
      else
        s.writeObject(arguments[i].toString());
    }
  }

  private void readCall(java.io.ObjectInputStream s) throws java.io.IOException, ClassNotFoundException{
    functionName = (String)s.readObject();
    int l = s.readInt();
    // With a count of zero no array is created, so arguments keeps its prior value.
    if(l>0){
      arguments = new Object[l];
      for(int i=0; i<l; i++){
        arguments[i] = s.readObject();
      }
    }
  }
}
