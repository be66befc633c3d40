/*
 * Evaluates NEXTVAL (kind 149) or CURRVAL for one sequence on one connection. The constructor
 * resolves the sequence name from a Cell, QualifiedName, DottedName or String and fails if the
 * sequence does not exist. evaluate then works on the shared generator state under that
 * generator's lock. NEXTVAL takes the next pending value and records it for this connection, and
 * CURRVAL reads what this connection recorded. The SQL type comes from the generator, and
 * getLength derives the byte width from it.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Cell;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.msg.QualifiedName;
import java.sql.SQLException;

public class SequenceValue
  implements DeferredValue
{
  int sessionId;
  AbstractFile sequence;
  String currentValue;
  int sequenceKind;
  BaseConnection connection;

  protected SequenceValue(BaseConnection connection, int kind, Object source)
    throws SQLException
  {
    this.sequenceKind = kind;
    // A Cell is replaced by its source, which is then resolved like any other argument.
    if ((source instanceof Cell))
      source = ((Cell)source).getSource();
    QualifiedName name;
    if ((source instanceof QualifiedName)) {
      name = (QualifiedName)source;
    }
    else if ((source instanceof DottedName)) {
      DottedName dotted = (DottedName)source;
      // A two-part dotted name becomes schema plus sequence name. Other sizes use the dotted
      // name's getName as a single name.
      if (dotted.size() == 2)
        name = new QualifiedName(dotted.getComponent(0), null, dotted.getComponent(1), null);
      else
        name = new QualifiedName(dotted.getName());
    } else {
      if (!(source instanceof String)) {
        throw DriverRegistry.newSqlException((kind == 149 ? "NEXTVAL" : "CURRVAL") + " function expects a string parameter but you used " + source + ".", 270336);
      }
      String text = (String)source;
      int dot = text.indexOf('.');
      // A String is split at its first dot, so "s.seq" gives schema "s" and name "seq". A string
      // with no dot, or one starting with a dot, is used whole as the name.
      if ((dot > 0) && (dot < text.length())) {
        String schema = text.substring(0, dot);
        String sequenceName = text.substring(dot + 1);
        name = new QualifiedName(schema, null, sequenceName, null);
      }
      else {
        name = new QualifiedName(text);
      }
    }
    // sessionId is read from getStatementTimeout and combined with the sequence file by buildKey
    // to form currentValue.
    this.sessionId = connection.getStatementTimeout();
    this.connection = connection;
    this.sequence = SequenceHelper.resolveSequenceFile(connection, name);
    if (!this.sequence.exists())
    {
      throw DriverRegistry.newSqlException("Failed to get sequence " + this.sequence + " because it doesn't exist.", 212992);
    }

    this.currentValue = BaseStatement.buildKey(this.sequence, this.sessionId);
  }

  @Override
  public Object evaluate(int row, String encoding)
    throws SQLException
  {
    // The generator is shared by every SequenceValue of the sequence, so locking it makes taking a
    // value and recording it for the connection one step.
    SequenceValueGenerator generator = SequenceHelper.loadSequenceState(this);
    synchronized (generator) {
      // kind 149 is NEXTVAL, which moves the sequence on
      if (this.sequenceKind == 149) {
        // New values are generated only when none are pending; the first pending value is taken
        // off the list and becomes the current one.
        if (generator.generatedValues.size() == 0) {
          SequenceHelper.updateSequenceValue(this, generator);
        }
        generator.sequenceValue = ((Number)generator.generatedValues.removeAt(0));
        generator.sessionValues.put(this.connection, generator.sequenceValue);
      }
      // CURRVAL answers the value this connection took last, or the sequence's before its first.
      Object value = generator.sessionValues.get(this.connection);
      return value != null ? value : generator.sequenceValue;
    }
  }

  @Override
  public int getLength(int row) throws SQLException
  {
    // Widths follow java.sql.Types: TINYINT (-6) is 1 byte, SMALLINT (5) is 2 and INTEGER (4) is
    // 4. Every other type, BIGINT included, gets 8.
    switch (getSqlType()) {
    case -6:
      return 1;
    case 5:
      return 2;
    case 4:
      return 4;
    }
    return 8;
  }

  @Override
  public int getSqlType()
  {
    try {
      // If the generator cannot be loaded, the type falls back to BIGINT (-5).
      return SequenceHelper.loadSequenceState(this).type; } catch (SQLException e) {
    }
    return -5;
  }

  @Override
  public StringBuffer appendTo(StringBuffer buffer)
  {
    // Adds no text and returns the buffer unchanged.
    return buffer;
  }

  @Override
  public Object clone() {
    // Returns the same instance, so every clone shares this value's sequence and connection.
    return this;
  }
}
