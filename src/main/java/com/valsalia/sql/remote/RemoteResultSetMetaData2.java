/*
 * Adapts a remote result-set metadata object to the JDBC ResultSetMetaData interface by passing
 * every call, with its arguments unchanged, to the wrapped remote object. No value is cached, so
 * each method makes its own remote call and returns whatever the remote side answers. Every method
 * catches RemoteException and rethrows it through DriverRegistry.toSqlException with the same
 * code, so transport failures reach callers only as SQLException. Any other exception is not
 * caught here.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.DriverRegistry;

import java.rmi.RemoteException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * ResultSetMetaData that forwards each call to a remote metadata object.
 */
public class RemoteResultSetMetaData2 implements ResultSetMetaData{

    /**
     * The remote target that every method reads. Only the constructor sets it, and it must be
     * non-null for any method to work.
     */
    private RemoteResultSetMetaData remoteMeta = null;

    public RemoteResultSetMetaData2(RemoteResultSetMetaData remoteMeta){
        this.remoteMeta = remoteMeta;
    }

    /**
     * The count comes from the remote side on every call and nothing is kept locally, so each call
     * costs a round trip.
     */
    public int getColumnCount() throws SQLException {
	try {
            return remoteMeta.getColumnCount();
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    /**
     * The column index is forwarded as given, so the remote object's numbering and range checks
     * apply. Under JDBC's 1-based convention, column 1 is the first column.
     */
    public boolean isAutoIncrement(int column) throws SQLException {
        try {
            return remoteMeta.isAutoIncrement(column);
        } catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        try {
            return remoteMeta.isCaseSensitive(column);
	} catch (RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public boolean isSearchable(int column) throws SQLException {
        try {
            return remoteMeta.isSearchable(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public boolean isCurrency(int column) throws SQLException {
        try {
            return remoteMeta.isCurrency(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    /**
     * The int is passed back unmapped, so the caller compares it with the ResultSetMetaData
     * nullability constants.
     */
    public int isNullable(int column) throws SQLException {
        try {
            return remoteMeta.isNullable(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public boolean isSigned(int column) throws SQLException {
        try {
            return remoteMeta.isSigned(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public int getColumnDisplaySize(int column) throws SQLException {
	try {
            return remoteMeta.getColumnDisplaySize(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public String getColumnLabel(int column) throws SQLException {
	try {
            return remoteMeta.getColumnLabel(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public String getColumnName(int column) throws SQLException {
	try {
            return remoteMeta.getColumnName(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public String getSchemaName(int column) throws SQLException {
	try {
            return remoteMeta.getSchemaName(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public int getPrecision(int column) throws SQLException {
	try {
            return remoteMeta.getPrecision(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public int getScale(int column) throws SQLException {
	try {
            return remoteMeta.getScale(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public String getTableName(int column) throws SQLException {
	try {
            return remoteMeta.getTableName(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public String getCatalogName(int column) throws SQLException {
        try {
            return remoteMeta.getCatalogName(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    /**
     * The type code is returned as the remote side reports it, with no translation here.
     */
    public int getColumnType(int column) throws SQLException {
        try {
            return remoteMeta.getColumnType(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public String getColumnTypeName(int column) throws SQLException {
	try {
            return remoteMeta.getColumnTypeName(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public boolean isReadOnly(int column) throws SQLException {
	try {
            return remoteMeta.isReadOnly(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public boolean isWritable(int column) throws SQLException {
	try {
            return remoteMeta.isWritable(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
	try {
            return remoteMeta.isDefinitelyWritable(column);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
    }

    /**
     * Names the class the remote side reports for this column's values. No check is made that the
     * class can be loaded on this side.
     */
    public String getColumnClassName(int columnIndex) throws SQLException {
        try {
            return remoteMeta.getColumnClassName(columnIndex);
	} catch(RemoteException e) {
            throw DriverRegistry.toSqlException(e, 655616);
	}
     }

	/**
	 * Unwrapping is delegated to the remote object rather than tested against this wrapper. The
	 * answer therefore describes the remote metadata, unlike RemoteStatement2, which unwraps
	 * locally.
	 */
	@Override
	public Object unwrap(Class iface) throws SQLException {
		try{
			return remoteMeta.unwrap(iface);
		}catch(RemoteException e){
            throw DriverRegistry.toSqlException(e, 655616);
		}
	}

	/**
	 * Like unwrap, the test runs remotely, so isWrapperFor(ResultSetMetaData.class) reports on the
	 * remote object's types rather than on this wrapper.
	 */
	@Override
	public boolean isWrapperFor(Class iface) throws SQLException {
		try{
			return remoteMeta.isWrapperFor(iface);
		}catch(RemoteException e){
            throw DriverRegistry.toSqlException(e, 655616);
		}
	}
}
