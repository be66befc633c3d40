/*
 * Builds column metadata for a PDF table: the constructor records the type name and SQL type,
 * picks a display size or nested-type handling by SQL type, marks the column nullable and keeps
 * the precision.
 */
package com.valsalia.sql.pdf;

import com.valsalia.sql.AbstractColumn;
import com.valsalia.sql.ColumnDefinition;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class PdfColumn extends AbstractColumn {
	private String typeName=null;
	
	@Override
	public String getTypeName(){
		return typeName;
	}
	public void setTypeName(String t){
		typeName=t;
	}
	
    int precision;
    protected PdfColumn(String typeName, int columnType, int precision, ColumnDefinition columnDefinition) throws SQLException{
    	setTypeName(typeName);
		setSqlType(columnType);// sqlType
		
		switch (getSqlType()){	
			case Types.BIT:
			case Types.BOOLEAN:{
				setDisplaySize(1); 
			}break;
			case Types.BIGINT:
			case Types.DOUBLE:{
				setDisplaySize(8);
			}break;
			// There is no break here, so VARCHAR is stored as LONGVARCHAR and falls into the next
			// case, which gives it display size 255.
			case Types.VARCHAR:{
				setSqlType(Types.LONGVARCHAR);
			}
			case Types.LONGVARCHAR:
			case Types.JAVA_OBJECT:{
				setDisplaySize(255);
			}break;
			case Types.NUMERIC:
			case Types.DECIMAL:{
				// Unlike the date and time cases, NUMERIC and DECIMAL reach applyNestedType only
				// when the definition carries a nested type.
				if (columnDefinition.nestedType!=null){
					applyNestedType(this, getSqlType(), null, columnDefinition);
				}
			}break;
			case Types.INTEGER:
			case Types.FLOAT:{
				setDisplaySize(4);
			}break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:{
				applyNestedType(this, getSqlType(), null, columnDefinition);
			}break;
		}
		// make fields nullable by default
		setNullable(ResultSetMetaData.columnNullable); 
        this.precision = precision;
    }
}
