/*
 * Declares result-set metadata calls as an RMI remote interface, with each method matching a
 * java.sql.ResultSetMetaData method in name and return type, so a client can query column details
 * held on the server. Each call can fail in transport with RemoteException or on the server with
 * SQLException, and callers must handle both.
 */
package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

public interface RemoteResultSetMetaData extends Remote{
	public String getCatalogName(int column)throws RemoteException,SQLException;
	public int getColumnCount()throws RemoteException,SQLException;
	public int getColumnDisplaySize(int column)throws RemoteException,SQLException;
	public String getColumnLabel(int column)throws RemoteException,SQLException;
	public String getColumnName(int column)throws RemoteException,SQLException;
	public int getColumnType(int column)throws RemoteException,SQLException;
	public String getColumnTypeName(int column)throws RemoteException,SQLException;
	public int getPrecision(int column)throws RemoteException,SQLException;
	public int getScale(int column)throws RemoteException,SQLException;
	public String getSchemaName(int column)throws RemoteException,SQLException;
	public String getTableName(int column)throws RemoteException,SQLException;
	public boolean isAutoIncrement(int column)throws RemoteException,SQLException;
	public boolean isCaseSensitive(int column)throws RemoteException,SQLException;
	public boolean isCurrency(int column)throws RemoteException,SQLException;
	public boolean isDefinitelyWritable(int column)throws RemoteException,SQLException;
	public int isNullable(int column)throws RemoteException,SQLException;
	public boolean isReadOnly(int column)throws RemoteException,SQLException;
	public boolean isSearchable(int column)throws RemoteException,SQLException;
	public boolean isSigned(int column)throws RemoteException,SQLException;
	public boolean isWritable(int column)throws RemoteException,SQLException;
	public String getColumnClassName(int column)throws RemoteException,SQLException;
	/**
	 * unwrap and isWrapperFor take a raw Class, and since the interface does not extend
	 * ResultSetMetaData, it cannot be passed where one is expected.
	 */
	public Object unwrap(Class iface)throws RemoteException,SQLException;
	public boolean isWrapperFor(Class iface)throws RemoteException,SQLException;
}
