/*
 * Wraps one expression operand: a dotted source name, an optional resolved value, and an optional
 * fixed value that overrides evaluation once it is set. The text from appendTo drives both
 * hashCode and equals, so the cell equals any DeferredValue whose appended text is the same.
 * Custom serialization carries source, name and value.
 */
package com.valsalia.aggregate;

import com.valsalia.global.DeferredValue;
import com.valsalia.global.DottedName;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.Column;
import com.valsalia.sql.common.JdbcValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class Cell implements DeferredValue, Serializable
{
  private DottedName source = null;
  private String name = null;
  private Object value = null;
  private boolean valueSet;
  private Object fixedValue = null;

  public DottedName getSource()
  {
    return source;
  }

  public void setSource(DottedName sourceSymbol)
  {
    source = sourceSymbol;
  }

  public Cell(String source)
  {
    this.source = new DottedName(source);
  }

  public Cell(DottedName source)
  {
    this.source = source;

  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    // Keeps name null when it matches the source ignoring case, so only a distinct alias is
    // recorded; a null argument always clears it.
    if ( (name == null) || (!source.equalsIgnoreCase(name)))
      this.name = name;
  }

  public Object getValue()
  {
    return value;
  }

  public void setValue(Object value)
  {
    this.value = value;
  }

  public boolean isEmpty()
  {
    // True only when there is no value and setFixedValue has never been called; a fixed value of
    // null still counts as set.
    return (value == null) && (valueSet != true);
  }

  public void setFixedValue(Object object)
  {
    fixedValue = object;
    valueSet = true;
  }

  public Object evaluate(int time, String timeZone) throws SQLException {
    // Once a fixed value is set it is returned as is, even if null, and value is not resolved at
    // all.
    return valueSet ? fixedValue : SqlOps.resolveValue(value, time, timeZone);
  }

  /**
   * 返回当前列最大可能占用的字节数量。
   * @param encoding int
   * @return int
   */
  public int getLength(int encoding) throws SQLException {
    return SqlOps.valueLength(getValue(), encoding);
  }

  public Object clone()
  {
    Cell c = new Cell(new DottedName(source));
    c.name = name;
    c.value = TypeConverter.copyValue(value);
    c.fixedValue = TypeConverter.copyValue(fixedValue);
    c.valueSet = valueSet;
    return c;
  }

  public String toString()
  {
    // Renders the value when it is a Column, or when there is no source but a value exists;
    // otherwise renders the source name.
    return (value instanceof Column) || (source == null && value != null)
        ? value.toString() : source.toString();
  }

  public StringBuffer appendTo(StringBuffer buf)
  {
    return value == null ? SqlOps.appendValue(buf,source) :
        SqlOps.appendValue(buf,value);
  }

  public int hashCode(){
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  public boolean equals(Object obj){
    if(this == obj)
      return true;
    if (obj instanceof DeferredValue){
      return appendTo(new StringBuffer()).toString()
          .equals( ( (DeferredValue) obj).appendTo(new StringBuffer()).toString());
    }
    return false;
  }

  public int getSqlType(){
    // 无值时返回的类型标记
    return value != null ? JdbcValueConverter.getSqlType(value) : -80298029;
  }

  private void writeObject(ObjectOutputStream s) throws IOException
  {
    // readObject must read these three back in exactly this order.
    s.writeObject(source);
    s.writeObject(name);
    s.writeObject(value);
  }

  private void readObject(ObjectInputStream s) throws IOException,
      ClassNotFoundException
  {
    source = (DottedName) s.readObject();
    name = (String) s.readObject();
    value = s.readObject();
  }
}
