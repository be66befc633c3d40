package com.valsalia.sql;

/**
 * One block of fields of a table row that a row cursor reads in one go (FilterPlan.fieldBlocks,
 * [table][block]): the first field and the number of fields.
 */
class FieldBlock {
	protected int firstField;
	protected int fieldCount;
}
