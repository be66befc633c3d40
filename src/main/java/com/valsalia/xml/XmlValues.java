/*
 * Parses schema attribute text into boolean and non-negative int values, treating null input as
 * the defaults false and 1.
 */
package com.valsalia.xml;

class XmlValues
{
	public static boolean parseBoolean(String string)
		throws XmlException
	{
		if (string == null)
		{
			return false;
		}
		string = string.trim();
		// After trimming, only "true" and "1" give true; "false", "yes" and "" give false.
		return string.equals("true") || string.equals("1");
	}

	public static int parseNonNegativeInt(String string)
		throws XmlException
	{
		if (string == null)
		{
			return 1;
		}
		string = string.trim();
		try
		{
			// Non-numeric text such as "abc" makes parseInt fail, and the catch turns that failure
			// into err:FOAR0002.
			int n = Integer.parseInt(string);
			if (n < 0)
			{
				throw new XmlException(2, "err:FOAR0002", "Need a NonNegativeInteger, but met " + string);
			}
			return n;
		}
		catch (Exception e)
		{
			throw new XmlException(2, "err:FOAR0002", e.getMessage());
		}
	}
}
