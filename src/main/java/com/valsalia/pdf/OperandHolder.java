/*
 * Bundles a value with a CommandTask; it has no behavior of its own.
 */
package com.valsalia.pdf;

import com.valsalia.pdf.layout.CommandTask;

class OperandHolder {

    Object value;
    CommandTask owner;
}
