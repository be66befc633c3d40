/*
 * Defines a one-bit BIT column named _LockFlag_ whose evaluated value is TRUE when the core record
 * set reports itself locked, otherwise FALSE.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

public class LockFlagProperty extends Column
{
	LockFlagProperty(AbstractRecordSet meta)
    {
        super(meta, meta, -2,"_LockFlag_", Types.BIT, 1, 1, 0,0,null);
    }

    public Object  evaluate(int fn, String name) throws SQLException
    {
		return ((AbstractRecordSet)super.getCore()).isLocked()?Boolean.TRUE:Boolean.FALSE;
    }
}
