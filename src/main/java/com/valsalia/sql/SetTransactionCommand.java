/*
 * A SQL command of type 135 that holds transaction options and writes one description row with its
 * option and name, then calls the superclass version.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class SetTransactionCommand extends SqlCommand {
    TransactionOptions option;

    protected SetTransactionCommand(TransactionOptions option) {
        type = 135;
        this.option = option;
    }

    protected void writeSql(ObjectList list) {
        list.addRow(new Object[]{"SET TRANSACTION", "TRANSACTION", this.option, name});
        super.writeSql(list);
    }
}
