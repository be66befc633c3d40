/*
 * GoTo action that also builds a file specification from its F entry when constructed.
 */
package com.valsalia.pdf.action;

import com.valsalia.pdf.document.FileSpecFactory;
import com.valsalia.pdf.document.FileSpecification;
import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;

public class RemoteGoToAction extends GoToAction
{
	private FileSpecification file;

	public RemoteGoToAction(String value, PdfDictionary src)
		throws SQLException
	{
		super(value, src);
		setType((byte) 18);
		// F is read only here, so later edits to the dictionary are not reflected.
		file = FileSpecFactory.create(src.get("F"));
	}

	public FileSpecification getFileSpec()
		throws SQLException
	{
		return file;
	}

	public boolean isNewWindow()
		throws SQLException
	{
		// An absent NewWindow entry counts as true.
		return asDictionary().getBoolean("NewWindow", true);
	}

}
