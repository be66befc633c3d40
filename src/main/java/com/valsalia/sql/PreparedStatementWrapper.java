package com.valsalia.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Wraps a driver PreparedStatement in the same way StatementProxy wraps a Statement: every
 * SQLException is first reported to the owning ConnectionWrapper and then rethrown unchanged,
 * and result sets and metadata handed out are wrapped too.
 */
public class PreparedStatementWrapper extends StatementProxy implements PreparedStatement {
	private PreparedStatement delegate;

	public PreparedStatementWrapper(PreparedStatement statement, ConnectionWrapper connection) {
		super(statement, connection);
		this.delegate = statement;
	}

	/**
	 * Reports the failure to the connection; the caller rethrows the same exception.
	 */
	protected void handleException(SQLException e) {
		handleError(e);
	}

	public java.sql.ResultSet executeQuery() throws SQLException {
		try {
			java.sql.ResultSet rs = delegate.executeQuery();
			return rs == null ? null : new ResultSetWrapper(rs, connection, this);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		try {
			java.sql.ResultSetMetaData md = delegate.getMetaData();
			return md == null ? null : new MetaDataWrapper(md, connection);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void addBatch() throws SQLException {
		try {
			delegate.addBatch();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void clearParameters() throws SQLException {
		try {
			delegate.clearParameters();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public boolean execute() throws SQLException {
		try {
			return delegate.execute();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public int executeUpdate() throws SQLException {
		try {
			return delegate.executeUpdate();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
		try {
			return delegate.getParameterMetaData();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setArray(int p1, java.sql.Array p2) throws SQLException {
		try {
			delegate.setArray(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setAsciiStream(int p1, java.io.InputStream p2) throws SQLException {
		try {
			delegate.setAsciiStream(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setAsciiStream(int p1, java.io.InputStream p2, int p3) throws SQLException {
		try {
			delegate.setAsciiStream(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setAsciiStream(int p1, java.io.InputStream p2, long p3) throws SQLException {
		try {
			delegate.setAsciiStream(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setBigDecimal(int p1, java.math.BigDecimal p2) throws SQLException {
		try {
			delegate.setBigDecimal(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setBinaryStream(int p1, java.io.InputStream p2) throws SQLException {
		try {
			delegate.setBinaryStream(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setBinaryStream(int p1, java.io.InputStream p2, int p3) throws SQLException {
		try {
			delegate.setBinaryStream(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setBinaryStream(int p1, java.io.InputStream p2, long p3) throws SQLException {
		try {
			delegate.setBinaryStream(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setBlob(int p1, java.sql.Blob p2) throws SQLException {
		try {
			delegate.setBlob(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setBlob(int p1, java.io.InputStream p2) throws SQLException {
		try {
			delegate.setBlob(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setBlob(int p1, java.io.InputStream p2, long p3) throws SQLException {
		try {
			delegate.setBlob(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setBoolean(int p1, boolean p2) throws SQLException {
		try {
			delegate.setBoolean(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setByte(int p1, byte p2) throws SQLException {
		try {
			delegate.setByte(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setBytes(int p1, byte[] p2) throws SQLException {
		try {
			delegate.setBytes(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setCharacterStream(int p1, java.io.Reader p2) throws SQLException {
		try {
			delegate.setCharacterStream(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setCharacterStream(int p1, java.io.Reader p2, int p3) throws SQLException {
		try {
			delegate.setCharacterStream(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setCharacterStream(int p1, java.io.Reader p2, long p3) throws SQLException {
		try {
			delegate.setCharacterStream(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setClob(int p1, java.sql.Clob p2) throws SQLException {
		try {
			delegate.setClob(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setClob(int p1, java.io.Reader p2) throws SQLException {
		try {
			delegate.setClob(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setClob(int p1, java.io.Reader p2, long p3) throws SQLException {
		try {
			delegate.setClob(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setDate(int p1, java.sql.Date p2) throws SQLException {
		try {
			delegate.setDate(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setDate(int p1, java.sql.Date p2, java.util.Calendar p3) throws SQLException {
		try {
			delegate.setDate(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setDouble(int p1, double p2) throws SQLException {
		try {
			delegate.setDouble(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setFloat(int p1, float p2) throws SQLException {
		try {
			delegate.setFloat(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setInt(int p1, int p2) throws SQLException {
		try {
			delegate.setInt(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setLong(int p1, long p2) throws SQLException {
		try {
			delegate.setLong(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setNCharacterStream(int p1, java.io.Reader p2) throws SQLException {
		try {
			delegate.setNCharacterStream(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setNCharacterStream(int p1, java.io.Reader p2, long p3) throws SQLException {
		try {
			delegate.setNCharacterStream(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setNClob(int p1, java.sql.NClob p2) throws SQLException {
		try {
			delegate.setNClob(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setNClob(int p1, java.io.Reader p2) throws SQLException {
		try {
			delegate.setNClob(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setNClob(int p1, java.io.Reader p2, long p3) throws SQLException {
		try {
			delegate.setNClob(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setNString(int p1, String p2) throws SQLException {
		try {
			delegate.setNString(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setNull(int p1, int p2) throws SQLException {
		try {
			delegate.setNull(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setNull(int p1, int p2, String p3) throws SQLException {
		try {
			delegate.setNull(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setObject(int p1, Object p2) throws SQLException {
		try {
			delegate.setObject(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setObject(int p1, Object p2, int p3) throws SQLException {
		try {
			delegate.setObject(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setObject(int p1, Object p2, int p3, int p4) throws SQLException {
		try {
			delegate.setObject(p1, p2, p3, p4);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setRef(int p1, java.sql.Ref p2) throws SQLException {
		try {
			delegate.setRef(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setRowId(int p1, java.sql.RowId p2) throws SQLException {
		try {
			delegate.setRowId(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setSQLXML(int p1, java.sql.SQLXML p2) throws SQLException {
		try {
			delegate.setSQLXML(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setShort(int p1, short p2) throws SQLException {
		try {
			delegate.setShort(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setString(int p1, String p2) throws SQLException {
		try {
			delegate.setString(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setTime(int p1, java.sql.Time p2) throws SQLException {
		try {
			delegate.setTime(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setTime(int p1, java.sql.Time p2, java.util.Calendar p3) throws SQLException {
		try {
			delegate.setTime(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setTimestamp(int p1, java.sql.Timestamp p2) throws SQLException {
		try {
			delegate.setTimestamp(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setTimestamp(int p1, java.sql.Timestamp p2, java.util.Calendar p3) throws SQLException {
		try {
			delegate.setTimestamp(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setURL(int p1, java.net.URL p2) throws SQLException {
		try {
			delegate.setURL(p1, p2);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public void setUnicodeStream(int p1, java.io.InputStream p2, int p3) throws SQLException {
		try {
			delegate.setUnicodeStream(p1, p2, p3);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}
}
