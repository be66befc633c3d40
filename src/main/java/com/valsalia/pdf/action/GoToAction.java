/*
 * Represents a GoTo action whose destination is parsed from the action dictionary's D entry on
 * first request and then cached. create builds a fresh action dictionary from an existing
 * Destination and seeds that cache.
 */
package com.valsalia.pdf.action;

import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.objects.ObjectSource;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;

import java.sql.SQLException;

public class GoToAction extends Action
{
	private Destination destination;

	public Destination getDestination(PdfDictionary catalog)
		throws SQLException
	{
		// Once cached, later calls return the same Destination and ignore the catalog passed in.
		if (destination == null)
		{
			destination = resolveDestination(asDictionary(), catalog);
		}
		return destination;
	}

	public void setDestination(Destination destination)
	{
		this.destination = destination;
	}

	public GoToAction(String value, PdfDictionary src)
	{
		super(value, src);
		setType((byte) 17);
	}

	public static Destination resolveDestination(
		PdfDictionary action,
		PdfDictionary catalog)
		throws SQLException
	{
		PdfObject d = action.get("D");
		if (d == null)
		{
			throw DriverRegistry.newSqlException(
					"No destination in GoTo action " + action,
					139264);
		}
		return Destination.parse(d, catalog);
	}

	public static GoToAction create(ObjectSource source, Destination destination)
		throws SQLException
	{
		PdfDictionary dictionary = new PdfDictionary(source);
		dictionary.put("S", "GoTo");
		// D receives the destination's wrapped source object, so a named destination stays a name.
		dictionary.put("D", destination.resolve());
		GoToAction action = new GoToAction("GoTo", dictionary);
		action.setDestination(destination);
		return action;
	}

}
