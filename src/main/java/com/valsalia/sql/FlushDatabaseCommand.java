package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * Class for the FLUSH DATABASE command.
 */
class FlushDatabaseCommand extends SqlCommand {
    /**
     * The name of the database.
     */
    protected String databaseName;
    /**
     * Optional flag of the command.
     */
    protected Boolean forceFlag;

    /**
     * Constructs an instance of the FlushDatabaseCommand class
     */
    protected FlushDatabaseCommand(Boolean forceFlag, String databaseName) {
        type = 18;
        this.forceFlag = forceFlag;
        this.databaseName = databaseName;
    }

    /**
     * Adds the command attributes to the list.
     */
    @Override
    protected void writeSql(ObjectList list) {
        list.add(new Object[]{"FLUSH DATABASE", "DATABASE", databaseName, name});
        super.writeSql(list);
    }
}
