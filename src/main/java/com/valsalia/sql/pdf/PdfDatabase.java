/*
 * Exposes PDF documents as a SQL database: each file with one of the accepted extensions is a
 * database, and its pages are tables named pageN. The constructor turns driver properties into
 * flag bits of the storage config and into a PageState that is built lazily and shared by option
 * binding, cursors and page DDL. Name resolution maps a qualified name to a file under the
 * configured database root, trying each extension in turn. Most page and file operations open a
 * PdfDatabaseFile session with a mode number, do their work, and release the session in a finally
 * block with the mode it then holds and a close delay.
 */
package com.valsalia.sql.pdf;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Clock;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.msg.QualifiedName;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.pdf.FontRegistry;
import com.valsalia.pdf.PageState;
import com.valsalia.pdf.PdfDocument;
import com.valsalia.pdf.functions.PdfFunctions;
import com.valsalia.pdf.layout.PdfFormatImpl;
import com.valsalia.pdf.layout.TextFormat;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.BlobStatement;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.ColumnValue;
import com.valsalia.sql.IndexSpec;
import com.valsalia.sql.OpenCursor;
import com.valsalia.sql.AbstractMetaData;
import com.valsalia.sql.AbstractRecordSet;
import com.valsalia.sql.TableOptions;
import com.valsalia.sql.Transaction;
import com.valsalia.util.ArrayOps;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

public final class PdfDatabase extends BaseConnection
{
	/**
	 * Order matters: index 0 is the extension added to new database names and the fallback when no
	 * file matches. resolveTable mostly tries the list from last to first when it probes for a
	 * file.
	 */
	private final static String[] defaultExtensions = { "pdf","fdf" };
	/**
	 * Starts as the shared default array. When extra extensions are configured, the constructor
	 * assigns a new array instead of changing the shared one.
	 */
	private String[] extensions = defaultExtensions;
	/**
	 * Created on first use by getPdfContext and kept for the life of the connection. It is passed
	 * to option binding, cursors, page DDL and newly created documents.
	 */
	private PageState pdfContext;
	/**
	 * Returns a new format object on each call; createDatabaseFile takes one for each new
	 * document.
	 */
	public TextFormat newFormat()
	{
		return new PdfFormatImpl();
	}
	protected TableOptions getTableOptions()
	{
		return this.getProperties().tableOptions;
	}
	protected ColumnDefinition getColumnOptions()
	{
		return this.getProperties().columnOptions;
	}
	@Override
	protected String[] getTableExtensions()
	{
		// Returns the field itself rather than a copy, so a caller that writes into the array
		// changes this connection's extension list.
		return extensions;
	}
	protected PageState getPdfContext()
	{
		// Builds the context from the connection's config on the first call. The constructor can
		// be that first caller when maxScanRows or a font property is given.
		if( this.pdfContext == null )
			this.pdfContext = new PageState( this.getConfig() );
		return this.pdfContext;
	}
	@Override
	protected void onHandleBound( ColumnValue column )
		throws SQLException
	{
		// Applies the current PDF options to a bound column. It passes the cachePages flag bits,
		// which the constructor may have changed, and the configured character set.
		PdfFunctions.applyCurrentOption( this.getPdfContext() , column , 
			this.getConfig().cachePages , this.getConfig().charSet );
	}
	// Creation
	public PdfDatabase( StorageConfig config , Properties info , TransactionCodes txDelegate )
		throws SQLException
	{
		super( config , info , txDelegate );
		if( info != null )
		{
			// Extra extensions arrive as a comma-separated list, and the current extensions are
			// appended after them. For example, "xls,doc" gives {"xls","doc","pdf","fdf"}, so the
			// first extra one becomes extensions[0], which createDatabase uses for new names.
			String otherExtensions = info.getProperty( "otherExtension" );
			if( otherExtensions != null )
			{
				ObjectList list = ArrayOps.splitList( otherExtensions , ',' );
				list.appendFrom( this.extensions , 0 );
				// A new array is sized to the combined list and filled from it. This replaces the
				// field and leaves the static default array as it was.
				this.extensions = new String[ list.size() ];
				list.copyInto( this.extensions );
			}
			// cachePages通过trimWhenRead控制是否处理ODBC
			String trimWhenRead = info.getProperty( "ODBCTrimBehavior" );
			// Only the text "true", in any case, sets bit 0x2. Other values and a missing property
			// leave the bits as they were.
			if( trimWhenRead != null && trimWhenRead.equalsIgnoreCase( "true" ) )
			{
				config.cachePages |= 0x2;
			}
			// cachePages通过caseInsensitive控制是否大小写标识
			String caseInsensitiveValue = info.getProperty( "caseInsensitive" );
			// The same rule applies to bit 0x8: only "true", ignoring case, sets it.
			if( caseInsensitiveValue != null && caseInsensitiveValue.equalsIgnoreCase( "true" ) )
			{
				config.cachePages |= 0x8;
			}
			// cachePages通过emptyStringAsNull控制空串是否作为null处理
			String emptyStringAsNull = info.getProperty( "emptyStringAsNull" );
			// Only "false", ignoring case, clears bit 0x20. The test before the XOR makes it a
			// pure clear, because XOR alone would set the bit when it was off.
			if( emptyStringAsNull!=null && emptyStringAsNull.equalsIgnoreCase( "false" ) )
			{
				if( (config.cachePages & 0x20) != 0 )
				{
					config.cachePages ^= 0x20;
				}
			}
			String maxScanRows = info.getProperty( "maxScanRows" );
			if( maxScanRows != null )
			{
				// Integer.parseInt throws NumberFormatException for non-numeric text. That
				// exception is not an SQLException and ends the constructor.
				this.getPdfContext().maxThreads = Integer.parseInt(maxScanRows);
			}
			// 设置全局字体选项文件
			String path4settingFile = info.getProperty("path4settingFile");
			String pathes4font = info.getProperty("pathes4font");
			// A FontRegistry is built when either property is set; the other one may then be null.
			if( path4settingFile!=null || pathes4font!=null )
			{
				this.getPdfContext().fontSource =
					new FontRegistry( path4settingFile , pathes4font , config );
			}
		}
		// Runs after the extension list is final, so any custom extensions are passed on. The
		// lockRetries value below is the clock reading modulo 0x1000. A reading of 10000 gives
		// 1808, and any non-negative reading stays within 0..4095, so the int cast loses nothing.
		BaseConnection.resolveDatabase( config , this.extensions );
		// 取时钟值对4K取模
		config.lockRetries = (int)(Clock.now() % 0x1000 );
		// A PDF table deletes its lines in place (PdfTable.isRowDeleted marks no line deleted), so
		// every row counts: an unfiltered count takes the tables' row counts instead of a scan.
		config.includeAll = true;
		// 生成默认选项并提交数据库上下文处理
		ObjectList optionList = PdfFunctions.createCurrentOptions( this.getPdfContext() );
		// Each default option from the shared context is cached in the transaction state. Every
		// item must be a ColumnValue, or the cast throws.
		for( int i=0; i<optionList.size() ; i++ )
		{
			ColumnValue cv = (ColumnValue)optionList.get(i);
			this.transactionState.cacheResult( cv );
		}
	}
	@Override
	protected String getLimitMessage()
	{
		// Built from the maximum precision and scale. For example, 18 and 4 would give "Version
		// 18.4 For Evaluation Purpose".
		return "Version " + this.getMaxPrecision() +
			"." + this.getMaxScale() + " For Evaluation Purpose";
	}
	@Override
	protected void addColumnsHook( ObjectList names , AbstractFile dir , String _tabsPtn , String[] types )
		throws SQLException
	{
		// 除非明确要求表，返回所有表表名。（不考虑VIEW等类型）
		if( types == null || ArrayUtil.indexOf( types , "TABLE" ) >= 0 )
		{
			PdfDatabaseFile obj = null;
			// With caching enabled, only the file's own name is tested against the pattern, so the
			// listing needs no open document.
			if( this.getPdfContext().cacheEnabled )
			{
				// 避免打开文档，只要文件存在即可
				if( matchesPattern(PageColumns.fileName(dir),_tabsPtn) )
					names.add(PageColumns.fileName(dir));
			}
			else
			{
				// 加入页面表名（至少打开一次pdf文档）
				int whatToOpen = 6;
				// The session opens with mode 6 and is released with that same mode in the finally
				// block.
				try
				{
					obj = openSession(dir,null,this,whatToOpen);
					// Indices run from 0 through the page count inclusive, so a three-page
					// document offers four candidate names, each built by PageColumns.pageName.
					for( int i=0; i<=obj.pdfDocument.getPageCount(); i++ )
					{
						String pageName = PageColumns.pageName( obj.pdfDocument , i );
						if( matchesPattern(pageName,_tabsPtn) )
							names.add(pageName);
					}
				}
				catch( SQLException ex2 )
				{
					// A failed open or read ends the listing quietly. Names already added stay in
					// the list, and the finally block still runs; closeSession does nothing when
					// the open itself failed.
					return;
				}
				finally
				{
					closeSession(obj,whatToOpen,this.getConfig().delayedCloseMillis);
				}
			}
		}
	}
	/**
	 * Returns 22 type rows. Each is an 18-element array in the column order of
	 * DatabaseMetaData.getTypeInfo: name, SQL type, precision, literal prefix and suffix, create
	 * params, nullability, case sensitivity, searchability, unsigned, fixed scale, auto increment,
	 * local name, and minimum and maximum scale. The last three columns are left null in every
	 * row.
	 */
	@Override
	protected ObjectList getCatalogNames()
		throws SQLException
	{
		Object[] e0;
		// The initial capacity of 14 is below the 22 rows added; the list grows as rows are
		// appended.
		ObjectList list = new ObjectList( 14 );

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "BIT";
		e0[ 1] = new Short((short)java.sql.Types.BIT);
		e0[ 2] = TypeConverter.boxInt(1);
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = Boolean.FALSE;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Bit";
		e0[13] = new Short((short)0);
		e0[14] = new Short((short)0);
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "BOOLEAN";
		e0[ 1] = new Short((short)java.sql.Types.BOOLEAN);
		e0[ 2] = TypeConverter.boxInt( 1 );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt( java.sql.DatabaseMetaData.typeNullable );
		// The bare false autoboxes to Boolean.FALSE, the same value as the explicit constant in
		// the BIT row.
		e0[ 7] = false;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Boolean";
		e0[13] = new Short((short)0);
		e0[14] = new Short((short)0);
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "BLOB";
		e0[ 1] = new Short((short)java.sql.Types.BLOB);
		// The large-object and structured types report Integer.MAX_VALUE as precision and
		// typePredNone as searchability, so they are not offered for WHERE comparisons.
		e0[ 2] = TypeConverter.boxInt( Integer.MAX_VALUE );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = true;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredNone);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Blob";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "JAVA_OBJECT";
		e0[ 1] = new Short((short)java.sql.Types.JAVA_OBJECT);
		e0[ 2] = TypeConverter.boxInt( Integer.MAX_VALUE );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = true;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredNone);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "JAVA_OBJECT";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "CLOB";
		e0[ 1] = new Short((short)java.sql.Types.CLOB);
		e0[ 2] = TypeConverter.boxInt( Integer.MAX_VALUE );
		// CLOB and the character types declare a single quote as literal prefix and suffix and are
		// reported as fully searchable.
		e0[ 3] = "'";
		e0[ 4] = "'";
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = true;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typeSearchable);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Clob";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "CHAR";
		e0[ 1] = new Short((short)java.sql.Types.CHAR);
		// CHAR and VARCHAR both report 254 as precision and take one creation parameter, the
		// maximum length.
		e0[ 2] = TypeConverter.boxInt(
			254 );
		e0[ 3] = "'";
		e0[ 4] = "'";
		e0[ 5] = "max length";
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = true;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typeSearchable);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Character column with width n";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "VARCHAR";
		e0[ 1] = new Short((short)java.sql.Types.VARCHAR);
		e0[ 2] = TypeConverter.boxInt(
			254 );
		e0[ 3] = "'";
		e0[ 4] = "'";
		e0[ 5] = "max length";
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = true;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typeSearchable);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Character column with width n";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "FLOAT";
		// The FLOAT name is reported with the DOUBLE type code and "Double" as its local name.
		e0[ 1] = new Short((short)java.sql.Types.DOUBLE);
		e0[ 2] = TypeConverter.boxInt(
			15 );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = Boolean.FALSE;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
		e0[ 9] = false;
		e0[10] = Boolean.FALSE;
		e0[11] = false;
		e0[12] = "Double";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "NUMERIC";
		e0[ 1] = new Short((short)java.sql.Types.NUMERIC);
		e0[ 2] = TypeConverter.boxInt(
			18 );
		e0[ 3] = null;
		e0[ 4] = null;
		// NUMERIC and DECIMAL take precision and scale, with precision 18 and a scale range from 0
		// to 18.
		e0[ 5] = "precision,scale";
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = false;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
		e0[ 9] = false;
		e0[10] = Boolean.FALSE;
		e0[11] = false;
		e0[12] = "Numeric column of width n with d decimal places";
		e0[13] = new Short((short)0);
		e0[14] = new Short((short)18);
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;
		
		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "DECIMAL";
		e0[ 1] = new Short((short)java.sql.Types.DECIMAL);
		e0[ 2] = TypeConverter.boxInt(
			18 );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = "precision,scale";
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = false;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
		e0[ 9] = false;
		e0[10] = Boolean.FALSE;
		e0[11] = false;
		e0[12] = "Floating numeric column of  width n with d decimal places";
		e0[13] = new Short((short)0);
		e0[14] = new Short((short)18);
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;
		
		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "OTHER (Currency)";
		e0[ 1] = new Short((short)1112);
		e0[ 2] = TypeConverter.boxInt(
			15 );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = false;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
		e0[ 9] = false;
		// This row and the OLE row are the only ones with FIXED_PREC_SCALE true, and both have
		// their scale fixed at 4 for minimum and maximum.
		e0[10] = Boolean.TRUE;
		e0[11] = false;
		e0[12] = "Currency";
		e0[13] = new Short((short)4);
		e0[14] = new Short((short)4);
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "INTEGER";
		e0[ 1] = new Short((short)java.sql.Types.INTEGER);
		e0[ 2] = TypeConverter.boxInt(
			10 );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = false;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
		e0[ 9] = false;
		e0[10] = Boolean.FALSE;
		e0[11] = false;
		e0[12] = "Integer";
		e0[13] = new Short((short)0);
		e0[14] = new Short((short)0);
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "DATE";
		e0[ 1] = new Short((short)java.sql.Types.DATE);
		e0[ 2] = TypeConverter.boxInt( 10 );
		// Date and timestamp literals are wrapped in braces rather than quotes.
		e0[ 3] = "{";
		e0[ 4] = "}";
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = false;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Date";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "TIMESTAMP";
		e0[ 1] = new Short((short)java.sql.Types.TIMESTAMP);
		e0[ 2] = TypeConverter.boxInt(
			19 );
		e0[ 3] = "{";
		e0[ 4] = "}";
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = false;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Timestamp";
		e0[13] = new Short((short)0);
		e0[14] = new Short((short)0);
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "LONGVARBINARY";
		e0[ 1] = new Short((short)java.sql.Types.LONGVARBINARY);
		e0[ 2] = TypeConverter.boxInt( Integer.MAX_VALUE );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = true;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredNone);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Binary Large Object";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;

		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "VARBINARY";
		e0[ 1] = new Short((short)java.sql.Types.VARBINARY);
		e0[ 2] = TypeConverter.boxInt( 254 );
		// VARBINARY and BINARY are quoted like strings and searchable, unlike LONGVARBINARY, which
		// has no literal quotes and no WHERE support.
		e0[ 3] = "'";
		e0[ 4] = "'";
		e0[ 5] = "prefer length";
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = true;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typeSearchable);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Binary column of width n";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;
		
		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "BINARY";
		e0[ 1] = new Short((short)java.sql.Types.BINARY);
		e0[ 2] = TypeConverter.boxInt( 254 );
		e0[ 3] = "'";
		e0[ 4] = "'";
		e0[ 5] = "prefer length";
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = true;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typeSearchable);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Binary column of width n";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;
		
		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "OTHER (OLE,n)";
		e0[ 1] = new Short((short)1114);
		e0[ 2] = TypeConverter.boxInt(
			15 );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = false;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredBasic);
		e0[ 9] = false;
		e0[10] = Boolean.TRUE;
		e0[11] = false;
		e0[12] = "OLE";
		e0[13] = new Short((short)4);
		e0[14] = new Short((short)4);
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;
		
		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "JSON";
		e0[ 1] = new Short((short)1132);
		e0[ 2] = TypeConverter.boxInt( Integer.MAX_VALUE );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = true;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredNone);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Java Script Object Notation";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;
		
		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "JSONB";
		e0[ 1] = new Short((short)1133);
		e0[ 2] = TypeConverter.boxInt( Integer.MAX_VALUE );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = true;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredNone);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "Binary Java Script Object Notation";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;
		
		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "ARRAY";
		e0[ 1] = new Short((short)java.sql.Types.ARRAY);
		e0[ 2] = TypeConverter.boxInt( Integer.MAX_VALUE );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = true;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredNone);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "ARRAY";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;
		
		e0 = new Object[18]; list.add( e0 );
		e0[ 0] = "XML";
		e0[ 1] = new Short((short)java.sql.Types.SQLXML);
		e0[ 2] = TypeConverter.boxInt( Integer.MAX_VALUE );
		e0[ 3] = null;
		e0[ 4] = null;
		e0[ 5] = null;
		e0[ 6] = TypeConverter.boxInt(java.sql.DatabaseMetaData.typeNullable);
		e0[ 7] = true;
		e0[ 8] = new Short((short)java.sql.DatabaseMetaData.typePredNone);
		e0[ 9] = null;
		e0[10] = Boolean.FALSE;
		e0[11] = null;
		e0[12] = "XML";
		e0[13] = null;
		e0[14] = null;
		e0[15] = null;
		e0[16] = null;
		e0[17] = null;
		
		return list;
	}
	// Internal
	private final static PdfDatabaseFile openSession(
		AbstractFile theFile, PdfDocument basicPdf, PdfDatabase self, 
		int unanyPdfl
	) throws SQLException
	{
		// Opens a session with the connection's statement timeout and config. basicPdf is either a
		// document just created in memory for a new file, or null so the existing file is read.
		// The mode given here is the one later passed to closeSession.
		PdfDatabaseFile res = null;
		res =
			PdfDatabaseFile
				.open(
					self.getStatementTimeout(),
					theFile,
					basicPdf,
					self,
					unanyPdfl,
					self.getConfig() );
		return res;
	}
	/**
	 * Accepts a null session, so finally blocks can call it after a failed open. Callers pass -1
	 * as the delay where the file is written or deleted right after the close.
	 */
	private final static void closeSession( PdfDatabaseFile toClose , 
		int unanyPdfl , int delayMillis )
		throws SQLException
	{
		if( toClose != null )
		{
			toClose.release( unanyPdfl , delayMillis );
		}
	}
	
	// Open
	@Override
	protected AbstractFile findTableFile( QualifiedName qn )
		throws SQLException
	{
		// The name is rejoined first, so "x.pdf" resolves as one file. resolveFile gets false, so
		// a missing file comes back unchecked and is reported here with the driver's message.
		this.joinFileName( qn );
		AbstractFile theFile = this.resolveFile( qn , false );
		if( ! theFile.exists() )
		{
			throw DriverRegistry.newSqlException( "Database " + theFile +
				" doesn't exist." , 212992 );
		}
		return theFile;
	}
	// A name like schema.pdf is parsed as schema "schema" and table "pdf". When the table part
	// is a known extension, the two parts are rejoined into one file name with no schema. The
	// table is opened under that name too, also when the engine found its file in its cache.
	private void joinFileName( QualifiedName qn )
	{
		// The comparison lowercases the table part, so "PDF" matches "pdf", while the rejoined
		// name keeps the original case.
		if( qn.getSchema() != null &&
			ArrayUtil.findIndex( this.extensions , qn.describe().toLowerCase() )>=0 )
		{
			qn.setName( qn.getSchema() + "." + qn.describe() );
			qn.setSchema( null );
		}
	}
	/**
	 * paramUncheck makes two cases throw. One is finding no table file under a directory root when
	 * no database name is given. The other is giving a database name while the root is itself a
	 * single file.
	 */
	protected final static AbstractFile resolveTable(
		PdfDatabase self, String dbName , String schemaName,
		String tabName , boolean paramUncheck
	) throws SQLException
	{
		// 修正 databaseName
		StringBuffer clusterName = new StringBuffer( 64 );
		// Database and schema are joined with '/' and the trailing slash is cut. "a" and "b" give
		// "a/b", "a" alone gives "a", and neither gives an empty string.
		if( dbName != null )
		{
			clusterName.append( dbName );
			clusterName.append('/');
		}
		if( schemaName != null )
		{
			clusterName.append( schemaName );
			clusterName.append('/');
		}
		if( clusterName.length()>0 )
		{
			clusterName.setLength( clusterName.length()-1 );
		}
		dbName = clusterName.toString();
		// 取数据库对象
		AbstractFile result = self.getConfig().database2;
		// 尝试不同路径打开文件
		if( dbName.length() == 0 )
		{
			// With no database name and a directory root, the table name is tried with each
			// extension from last to first. When none exists, the result is the candidate with
			// extensions[0], the last one tried. A root that is a file is returned as is.
			if( result.isDirectory() )
			{
				if( tabName != null )
				{
					AbstractFile dbNewDot = result;
					for( int i=self.extensions.length-1; i>=0; i-- )
					{
						result = dbNewDot.resolveChild( tabName ,
							self.extensions[i] );
						if( result.isFile() )
							break;
					}
				}
				if( paramUncheck )
				{
					if( ! result.isFile() )
					{
						throw DriverRegistry
							.newSqlException(
								"Please use \"databasename\"."+
									"\"tablename\" to assign the "+
									"operating table" ,
								249856 );
					}
				}
			}
		} else
		{
			// A single-file root cannot hold a named database; without paramUncheck, the root file
			// itself is returned.
			if( result.isFile() )
			{
				if( paramUncheck )
				{
					throw DriverRegistry
						.newSqlException(
							"Please assign the operating table "+
								"name directly" ,
							249856 );
				}
			} else
			{
				// The database name is first taken as a path with no extension. testParent stays
				// true until a file is found; if it is still true, the name is finally tried with
				// each extension from last to first.
				boolean testParent = true;
				AbstractFile dbNewDot = result;
				// 先直接判断路径是否是具体表名
				result = dbNewDot.resolveChild(dbName,null);
				// indexOf('.') <= 0 means no dot, or only a leading one, so the name is read as a
				// directory. There the table name is tried with the extensions from first to last,
				// the reverse of the other loops. For example, "sales" and "page1" try page1 with
				// pdf and then with fdf inside sales. A dotted name such as "a.pdf" must already
				// be an existing file.
				if( dbName.indexOf('.')<=0 )
				{
					// 其次试图把dbName当作数据库（目录）
					if( result.isDirectory() )
					{
						for( int i=0; i<self.extensions.length; i++ )
						{
							AbstractFile tabNew = result.resolveChild( tabName ,
								self.extensions[i] );
							if( tabNew.isFile() )
							{
								result = tabNew;
								testParent = false;
								break;
							}
						}
					}
				} else
				{
					// 必须是具体表名
					if( result.isFile() )
						testParent = false;
				}
				// Reached when neither branch found a file. For a missing "a.pdf", this tries
				// "a.pdf" with fdf and then with pdf, and the last candidate kept uses
				// extensions[0].
				if( testParent )
				{
					for( int i=self.extensions.length-1; i>=0; i-- )
					{
						result = dbNewDot.resolveChild( dbName ,
							self.extensions[i] );
						if( result.isFile() )
							break;
					}
				}
			}
		}
		return result;
	}
	// 打开操作表
	@Override
	protected AbstractMetaData openCursor( 
		Transaction transaction, AbstractFile storage, QualifiedName tableName, 
		int conID, int scrollType, boolean writeCursor
	) throws SQLException {
		this.joinFileName( tableName );
		PdfTable t = PdfTable.open(
			getStatementTimeout(), storage, tableName, 
			getPdfContext(), this, conID, getConfig() ) ;
		// The opened table is wrapped in a record set with the same connection id, timeout and
		// config; scrollType and writeCursor pass straight through.
		AbstractMetaData desc = new PdfRecordSet(transaction, t, tableName, conID, 
			getStatementTimeout(), getConfig(), scrollType, writeCursor);
		return desc;
	}
	@Override
	protected AbstractRecordSet openResult( OpenCursor cursor,
		String catalogName, int concurrency, int scrollType,
		boolean writeResult )
		throws SQLException
	{
		// The cursor must be a BlobStatement; any other OpenCursor type makes the cast throw
		// ClassCastException.
		return new PdfRecordSet(
			(BlobStatement)cursor,catalogName,concurrency,
			getStatementTimeout(),getConfig(),scrollType,writeResult);
	}
	private AbstractFile resolveFile( QualifiedName qn, boolean fabricFile )
		throws SQLException
	{
		// Builds the database path from catalog and schema, then hands off to resolveTable with
		// fabricFile as its paramUncheck flag. For example, connection catalog "data" and schema
		// "s" give "data/s".
		StringBuffer clusterName = new StringBuffer(64);
		if( qn.getCatalog() != null )
		{
			clusterName.append( qn.getCatalog() );
			clusterName.append('/');
		}
		if( qn.getSchema() != null )
		{
			clusterName.append( qn.getSchema() );
			clusterName.append('/');
		}
		// A rootIndex of -1 marks a relative path, so the connection's catalog is inserted in
		// front. A path that is already rooted keeps its own location.
		if( this.getCatalog() != null
			&& AbstractFile.rootIndex(clusterName.toString())==-1 )
		{
			clusterName.insert( 0 , '/' );
			clusterName.insert( 0 , this.getCatalog() );
		}
		String dbName = null;
		// Only a path longer than one character becomes dbName, after its trailing slash is cut.
		// An empty path leaves null, which resolveTable treats as no database given.
		if( clusterName.length() > 1 )
		{
			clusterName.setLength( clusterName.length()-1 );
			dbName = clusterName.toString();
		}
		AbstractFile theFile = resolveTable( this , dbName ,
			null , qn.describe() , fabricFile );
		return theFile;
	}
	@Override
	protected int createTable( boolean _ifExists, QualifiedName tenMeta, 
		ObjectList items, ObjectList[] rows )
		throws SQLException
	{
		PdfDatabaseFile theWorker = null;
		int mode = 3;
		try
		{
			// Passing false lets a missing file come back without an error, so the first page can
			// create it.
			AbstractFile theFile = this.resolveFile( tenMeta , false );
			// 创建PDF文档
			PdfDocument basicPdf = null;
			int thePageNo = PageColumns.parsePageNo( tenMeta.describe() );
			// The name must parse to a page number of at least 1, as in page1. Anything giving 0
			// or less is refused before any file is touched.
			if( thePageNo <= 0 )
			{
				throw DriverRegistry.newSqlException(
					"Failed to create page " + tenMeta + " because the table name "+
						"should be pageN(n is page number)",
					212992 );			
			}
			if( ! theFile.exists() )
			{
				// A missing file can only start with page 1. Creating page2 there fails, while
				// page1 builds a new document in memory that the session below opens instead of
				// reading a file.
				if( thePageNo > 1 )
				{
					throw DriverRegistry.newSqlException(
						"Failed to create page " + tenMeta + " because the pdf document is blank.",
						212992 );
				}
				basicPdf = this.createDatabaseFile(theFile,null);
			}
			// basicPdf is null for an existing file, so the session reads it. The release in
			// finally uses the configured close delay.
			theWorker = PdfDatabase.openSession( theFile , basicPdf , this , mode );
			return theWorker.createPage( _ifExists , thePageNo , tenMeta ,
				items , rows , this.getConfig() , this );
		} finally
		{
			PdfDatabase.closeSession( theWorker , mode , this.getConfig().delayedCloseMillis );
		}
	}
	// Create
	@Override
	protected int importTable( boolean ifExists ,
		QualifiedName toDo , InputStream input )
		throws SQLException
	{
		// Every call fails, and no table is created from a stream.
		throw DriverRegistry
			.newSqlException( "Now Quillbase doesn't support "+
				"creat table from inputstream." ,
				40960 );
	}
	// 删除页面表
	@Override
	protected int dropTable( boolean ifExists , QualifiedName tab ) throws SQLException
	{
		// The page number is checked before any file lookup, with the same rule and message format
		// as createTable.
		int thePageNo = PageColumns.parsePageNo( tab.describe() );
		if( thePageNo <= 0 )
		{
			throw DriverRegistry
				.newSqlException(
					"Failed to drop page " + tab + " because the table name "+
						"should be pageN(n is page number)",
					212992 );			
		}
		PdfDatabaseFile theWorker = null;
		AbstractFile theFile = null;
		int num = 0;
		int mode = 3;
		try
		{
			// Without IF EXISTS, resolveFile is told to fail on a missing file. With it, a missing
			// file returns 0, and the finally block finds no session to close.
			theFile = this.resolveFile( tab , !ifExists );
			if( ifExists && (! theFile.exists()) )
				return 0;
			theWorker = PdfDatabase.openSession(theFile,null,this,mode);
			num = theWorker.dropPage( ifExists , thePageNo , tab , 
				this.getPdfContext() , this.getStatementTimeout() ,
				this.getConfig() , this );
		} finally
		{
			int closeMt = this.getConfig().delayedCloseMillis;
			boolean deleteFile = false;
			try
			{
				// num > 0 is tested first, so when the open failed and theWorker is null, the page
				// count is never read. When the last page is gone, the lock moves from mode 3 to
				// mode 1. The local mode follows so the release uses the level now held, and the
				// delay becomes -1 so the file can be deleted at once.
				if( num > 0 && theWorker.pdfDocument.getPageCount()==0 )
				{
					// 文件已无内容，即可删除
					theWorker.changeLockLevel( mode , 1 );
					mode = 1;
					closeMt = -1;
					deleteFile = true;
					theWorker.prepare( mode );
				}
			} finally
			{
				// This inner finally makes sure the session is always closed, even if changeLockLevel
				// or prepare throws. Deletion waits until after the close because the open
				// session still refers to the file.
				PdfDatabase.closeSession(theWorker,mode,closeMt);
				if( deleteFile )
				{
					theWorker = null;
					if( theFile != null && theFile.exists() )
						theFile.delete();
				}
			}
		}
		return num;
	}
	@Override
	protected int alterTable( boolean ifExists, QualifiedName table,
		IntHashtable scriptProcedure )
		throws SQLException
	{
		PdfDatabaseFile theWorker = null;
		int num = 0;
		int mode = 3;
		try
		{
			// Passing true makes resolveFile fail when the file is missing, so only existing
			// documents are altered. The count returned is the one from
			// PdfDatabaseFile.alterTable.
			theWorker = PdfDatabase.openSession(
				this.resolveFile(table,true),null,this,mode );
			return theWorker.alterTable(
				ifExists, table, scriptProcedure,
				this.getPdfContext(), this.getConfig(),
				this );
		} finally
		{
			PdfDatabase.closeSession(
				theWorker , mode , this.getConfig().delayedCloseMillis );
		}
	}
	@Override
	protected int createDatabase( boolean ifNotExists , String databaseName , InputStream input )
		throws SQLException
	{
		// Names with a protocol prefix are left to the base connection.
		if( AbstractFile.getProtocolIndex(databaseName) >= 0 )
			return super.createDatabase( ifNotExists, databaseName, input);
		String dbName = this.stripQuotes(databaseName);
		// A name without a known extension gets extensions[0]; with the default list, "sales"
		// becomes "sales.pdf".
		if( ! AbstractFile.hasExtension( this.extensions , dbName ) )
		{
			dbName += ( '.' + this.extensions[0] );
		}
		if( dbName != null && dbName.length()>0 )
		{
			AbstractFile candidateFile = this.getConfig().database2.getChild( dbName );
			// The candidate must lie inside the database root or be a virtual file. Anything else
			// falls through to the invalid-name error at the end.
			if( this.getConfig().database2.contains(candidateFile) ||
				( candidateFile instanceof VirtualFile ) )
			{
				if ( candidateFile.exists() )
				{
					if( ifNotExists )
					{
						return 0;
					} else
					{
						throw DriverRegistry.newSqlException(
							"Failed to create database "+dbName+
								" since it exists." ,
							249856 );						
					}
				}
				try
				{
					PdfDocument basicPdf =
						this.createDatabaseFile(
							candidateFile ,
							input );
					// A document exists only when no stream was given. It is opened and closed
					// at once (no delayed close) so the new empty document is written out. A file
					// filled from a stream is already complete.
					if( basicPdf != null )
					{
						int mode = 3;
						PdfDatabase.closeSession(
							PdfDatabase.openSession(
								candidateFile ,
								basicPdf ,
								this ,
								mode
							), mode, -1
						);
					}
					return 1;
				} catch( Exception ex )
				{
					// Any exception from creating or writing the file, including an SQLException
					// from createDatabaseFile, is reported as one generic failure with the same
					// error code.
					throw DriverRegistry.newSqlException(
						"Failed to create database "+dbName+"." ,
						249856 );
				}
			}
		}
		throw DriverRegistry.newSqlException(
			"Failed to create database "+dbName+
				" since it is an invalid database name." ,
			249856 );
	}
	private PdfDocument createDatabaseFile( 
		AbstractFile candidateFile, InputStream input 
	) throws SQLException
	{
		// Makes sure the parent directory exists. Without a stream, it returns a new document
		// marked as created. With a stream, it copies the stream into the file and returns null,
		// which tells the caller which case happened.
		AbstractFile parent = candidateFile.getParentFile();
		if( parent.exists() || parent.mkdirs() )
		{
			// 父目录已存在或已建立
		} else
		{
			throw DriverRegistry.newSqlException(
				"Failed to create directory " + parent,
				393216 );
		}
		// 如果给出流，直接转储到文件
		PdfDocument result = null;
		if( input == null )
		{
			result = new PdfDocument(
				candidateFile ,
				this.getPdfContext() ,
				this.newFormat() );
			result.setCreated( true );
		} else
		{
			// The file is first prepared with DbFileOps.writeBytes, then opened as random-access
			// storage and filled from offset 0. The storage is closed in finally even when the
			// copy fails.
			DbFileOps.writeBytes( candidateFile , null ,
				this.getStatementTimeout() , this.getConfig() );
			RandomAccessStorage small = DbFileOps.openWrapped(
				candidateFile , 0 ,
				this.getStatementTimeout() , this.getConfig() );
			try
			{
				small.writeStream( 0L , input );
			} finally
			{
				small.close();
				small = null;
			}
		}
		return result;
	}
	@Override
	protected int flushDatabase( boolean ifExists , String databaseName ) throws SQLException
	{
		if( AbstractFile.getProtocolIndex(databaseName) >= 0 )
			return super.flushDatabase(ifExists, databaseName);
		String dbName = this.stripQuotes(databaseName);
		if( ! AbstractFile.hasExtension( this.extensions , dbName ) )
		{
			// Without an extension, extensions from index 1 onward are probed for an existing
			// file, and index 0 is the fallback. With only "sales.fdf" present, "sales" becomes
			// "sales.fdf"; with neither present, it becomes "sales.pdf".
			int suffixIndex = 0;
			for( int i=1; i<this.extensions.length; i++ )
			{
				AbstractFile candidateFile =
					this.getConfig().database2.getChild(
						dbName+"."+this.extensions[i] );
				if( this.getConfig().database2.contains(candidateFile) ||
					( candidateFile instanceof VirtualFile ) )
				{
					if ( candidateFile.exists() )
					{
						suffixIndex = i;
						break;
					}					
				}
			}
			dbName += ( '.' + this.extensions[suffixIndex] );
		}
		if( dbName != null && dbName.length()>0 )
		{
			// The idle pooled tables of the file close (and write) first: the file is taken
			// after that, since a memory file is another object once written.
			PdfTable.closeIdle( this.getConfig().database2.getChild( dbName ) );
			AbstractFile candidateFile = this.getConfig().database2.getChild( dbName );
			if( this.getConfig().database2.contains(candidateFile) ||
				( candidateFile instanceof VirtualFile ) )
			{
				// A missing file returns 0 under IF EXISTS and throws otherwise; a directory is
				// refused after that check.
				if( !candidateFile.exists() )
				{
					if( ifExists )
					{
						return 0;
					} else
					{
						throw DriverRegistry.newSqlException(
							"Failed to flush database "+ candidateFile +
								" because it doesn't exist." ,
							249856 );
					}
				}
				// 不能操作非文件对象
				if( ! candidateFile.isFile() )
				{
					throw DriverRegistry.newSqlException(
						"Failed to flush database "+ candidateFile +
							" because it is a directory, not a file." ,
						249856 );
				}
				// Opening the file in mode 1 and releasing it with delay -1 is the whole flush. If
				// the open throws, the null session makes the release do nothing and the exception
				// propagates.
				int mode = 1;
				PdfDatabaseFile theWorker = null;
				try
				{
					theWorker = PdfDatabase.openSession(
						candidateFile ,  null , this , mode );
				} finally
				{
					PdfDatabase.closeSession( theWorker , mode , -1 );
				}
				// 操作成功
				return 1;
			}
		}
		throw DriverRegistry.newSqlException(
			"Failed to flush database "+dbName+
				" since it is an invalid database name." ,
			249856 );
	}
	/** Drop database */
	@Override
	protected int dropDatabase( boolean ifExists , String databaseName )
		throws SQLException
	{
		if( AbstractFile.getProtocolIndex(databaseName) >= 0 )
			return super.dropDatabase(ifExists, databaseName);
		String dbName = this.stripQuotes(databaseName);
		if( ! AbstractFile.hasExtension( this.extensions , dbName ) )
		{
			// Resolves the name the same way as flushDatabase, probing extensions from index 1 and
			// falling back to extensions[0].
			int suffixIndex = 0;
			for( int i=1; i<this.extensions.length; i++ )
			{
				AbstractFile candidateFile =
					this.getConfig().database2.getChild(
						dbName+"."+this.extensions[i] );
				if( this.getConfig().database2.contains(candidateFile) ||
					( candidateFile instanceof VirtualFile ) )
				{
					if ( candidateFile.exists() )
					{
						suffixIndex = i;
						break;
					}					
				}
			}
			dbName += ( '.' + this.extensions[suffixIndex] );
		}
		if( dbName != null && dbName.length()>0 )
		{
			// The idle pooled tables of the file close (and write) first: the file is taken
			// after that, since a memory file is another object once written.
			PdfTable.closeIdle( this.getConfig().database2.getChild( dbName ) );
			AbstractFile candidateFile = this.getConfig().database2.getChild( dbName );
			if( this.getConfig().database2.contains(candidateFile) ||
				( candidateFile instanceof VirtualFile ) )
			{
				if( !candidateFile.exists() )
				{
					if( ifExists )
					{
						return 0;
					} else
					{
						throw DriverRegistry.newSqlException(
							"Failed to drop database "+ candidateFile +
								" because it doesn't exist." ,
							249856 );
					}
				}
				// 不能操作非文件对象
				if( ! candidateFile.isFile() )
				{
					throw DriverRegistry.newSqlException(
						"Failed to drop database "+ candidateFile +
							" because it is a directory, not a file." ,
						249856 );
				}
				int mode = 1;
				PdfDatabaseFile theWorker = null;
				try
				{
					theWorker = PdfDatabase.openSession(
						candidateFile ,  null , this , mode );
					// A cached file is removed from the cache, and the session's document
					// reference is cleared before the release in finally.
					if( candidateFile.isCached() )
					{
						candidateFile.removeFromCache();
						theWorker.pdfDocument = null;
					}
				} finally
				{
					PdfDatabase.closeSession( theWorker , mode , -1 );
				}
				// 实际删除
				if( candidateFile.exists() )
				{
					// Deletion happens only after the session is released and is skipped if the
					// file is already gone; 1 is returned either way.
					candidateFile.delete();
				}
				// 操作成功
				return 1;
			}
		}
		throw DriverRegistry.newSqlException(
			"Failed to drop database "+dbName+
				" since it is an invalid database name." ,
			249856 );
	}
	
	// disabled methods
	@Override
	protected int createIndex( boolean ifNotExists , QualifiedName insertItem,
		IndexSpec index )
		throws SQLException
	{
		// This method does nothing and reports 0 affected objects. alterTableColumns, reindex
		// and dropIndex do the same.
		return 0;
	}
	@Override
	protected int alterTableColumns( boolean ifNotExists , QualifiedName grantToFlag,
		String privilege, ObjectList aPkCn )
		throws SQLException
	{
		return 0;
	}
	@Override
	protected int reindex( QualifiedName insertItem, ObjectList rows )
		throws SQLException
	{
		return 0;
	}
	@Override
	protected int renameTable( boolean ifExists , QualifiedName table )
		throws SQLException
	{
		PdfDatabaseFile theWorker = null;
		int mode = 3;
		try
		{
			// The file must exist, since resolveFile gets true. The request goes to the session's
			// truncateTable with the shared context, timeout and config, and its count is
			// returned.
			theWorker = PdfDatabase.openSession(this.resolveFile(table,true),null,this,mode );
			return theWorker.truncateTable( ifExists , table ,
				this.getPdfContext() ,
				this.getStatementTimeout() ,
				this.getConfig() ,  this );
		} finally
		{
			PdfDatabase.closeSession(
				theWorker , mode , this.getConfig().delayedCloseMillis );
		}
	}
	@Override
	protected int dropIndex( boolean ifExists, QualifiedName viewName )
		throws SQLException
	{
		return 0;
	}
}
