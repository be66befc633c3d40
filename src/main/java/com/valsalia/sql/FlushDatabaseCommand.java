package com.valsalia.sql;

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
        commandType = 18;
        this.forceFlag = forceFlag;
        this.databaseName = databaseName;
    }

    /**
     * Adds the command attributes to the list.
     */
    @Override
    protected void addTo(ObjectList list) {
        // The field option is not assigned in this class.
        list.add(new Object[]{"FLUSH DATABASE", "DATABASE", databaseName, option});
        super.addTo(list);
    }
}
