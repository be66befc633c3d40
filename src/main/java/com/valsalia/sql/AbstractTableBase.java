/*
 * Empty abstract subclass of BaseNode, visible only inside this package.
 */
package com.valsalia.sql;

abstract class AbstractTableBase extends BaseNode {
}
