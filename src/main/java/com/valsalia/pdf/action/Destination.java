/*
 * Holds a parsed destination: a target page object, a fit type and the coordinates that fit type
 * carries. parse first reduces its source to an array. A keyword is looked up in the catalog's
 * Dests dictionary, a string in the Names/Dests name tree, and anything else is taken as the array
 * itself; a looked-up dictionary contributes its D array. The constructor then reads element 0 as
 * the page and element 1 as the fit-type name, and fills only the coordinates that type defines.
 */
package com.valsalia.pdf.action;

import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.document.NameTree;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjectWrapper;
import com.valsalia.pdf.objects.PdfObjects;

import java.sql.SQLException;

public class Destination
	extends PdfObjectWrapper
{
	public static final int TYPE_XYZ = 0;
	public static final int TYPE_FIT = 1;
	public static final int TYPE_FIT_H = 2;
	public static final int TYPE_FIT_V = 3;
	public static final int TYPE_FIT_R = 4;
	public static final int TYPE_FIT_B = 5;
	public static final int TYPE_FIT_BH = 6;
	public static final int TYPE_FIT_BV = 7;
	private int destinationType;
	private PdfObject page;
	/**
	 * Coordinates a fit type does not carry keep their default 0f, so for Fit or FitB all four
	 * edges and the zoom read 0.
	 */
	private float left;
	private float right;
	private float top;
	private float bottom;
	private float zoom;

	protected Destination(PdfObject source, PdfArray destination)
		throws SQLException
	{
		super(source);
		// The page element is stored as it appears in the array, without resolving it.
		page = destination.get(0);
		String fitType = destination.getNameString(1);
		if (fitType.equals("XYZ"))
		{
			destinationType = TYPE_XYZ;
			// Only XYZ reads its operands with getOptionalFloat; every other type uses getFloat.
			setLeft(destination.getOptionalFloat(2));
			setTop(destination.getOptionalFloat(3));
			setZoom(destination.getOptionalFloat(4));
		}
		else if (fitType.equals("Fit"))
		{
			destinationType = TYPE_FIT;
		}
		else if (fitType.equals("FitH"))
		{
			destinationType = TYPE_FIT_H;
			setTop(destination.getFloat(2));
		}
		else if (fitType.equals("FitV"))
		{
			destinationType = TYPE_FIT_V;
			setLeft(destination.getFloat(2));
		}
		else if (fitType.equals("FitR"))
		{
			destinationType = TYPE_FIT_R;
			// FitR operands come in the order left, bottom, right, top: [page /FitR 10 20 300 400]
			// yields left 10, bottom 20, right 300, top 400.
			setLeft(destination.getFloat(2));
			setBottom(destination.getFloat(3));
			setRight(destination.getFloat(4));
			setTop(destination.getFloat(5));
		}
		else if (fitType.equals("FitB"))
		{
			destinationType = TYPE_FIT_B;
		}
		else if (fitType.equals("FitBH"))
		{
			destinationType = TYPE_FIT_BH;
			setTop(destination.getFloat(2));
		}
		else if (fitType.equals("FitBV"))
		{
			destinationType = TYPE_FIT_BV;
			setLeft(destination.getFloat(2));
		}
		else
		{
			// The name match is case-sensitive, so any other spelling ends parsing with an
			// SQLException.
			throw DriverRegistry.newSqlException("Unknown destination type: " + fitType,
					139264);
		}
	}

	public static Destination parse(PdfObject source, PdfDictionary catalog)
		throws SQLException
	{
		PdfArray destination;
		if (source.isKeyword())
		{
			PdfObject destinationSource = catalog.getDictionary("Dests").get(
					PdfObjects.requireName(source).asString());
			if (destinationSource.isArray())
			{
				destination = PdfObjects.requireArray(destinationSource);
			}
			else
			{
				// An entry that is not an array must be a dictionary holding the array under D.
				destination = PdfObjects.requireDictionary(destinationSource).getArray("D");
			}
		}
		else if (source.isString())
		{
			NameTree dests = new NameTree(catalog.getDictionary("Names").getDictionary("Dests"));
			PdfObject o = dests.getDestination(PdfObjects.requireString(source).asString());
			if (o.isArray())
			{
				destination = PdfObjects.requireArray(o);
			}
			else
			{
				destination = PdfObjects.requireDictionary(o).getArray("D");
			}
		}
		else
		{
			destination = PdfObjects.requireArray(source);
		}
		// The original source, not the resolved array, becomes the wrapped object, so resolve()
		// hands back the keyword, string or array that was passed in.
		return new Destination(source, destination);
	}

	public int getDestinationType()
	{
		return destinationType;
	}

	public PdfObject getPage()
	{
		return page;
	}

	public float getLeft()
	{
		return left;
	}

	public void setLeft(float left)
	{
		this.left = left;
	}

	public float getRight()
	{
		return right;
	}

	public void setRight(float right)
	{
		this.right = right;
	}

	public float getTop()
	{
		return top;
	}

	public void setTop(float top)
	{
		this.top = top;
	}

	public float getBottom()
	{
		return bottom;
	}

	public void setBottom(float bottom)
	{
		this.bottom = bottom;
	}

	public float getZoom()
	{
		return zoom;
	}

	public void setZoom(float zoom)
	{
		this.zoom = zoom;
	}

}
