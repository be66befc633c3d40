/*
 * Holds full-text match options where each option may be set once, or set again only with the same
 * value. Any conflicting setting raises err:FTST0019. For the int options zero means not set, and
 * for the object options null does. mergeFrom folds a parent's set options into this one through
 * the same setters, so a parent option that clashes with one already set here fails rather than
 * overriding it.
 */
package com.valsalia.xml;

public class FullTextOptions
{
	protected String language;
	protected int wildcards;
	protected ClauseHolder thesaurus;
	protected int stemming;
	protected int diacritics;

	protected ListPair stopWords;
	protected int caseSensitivity;
	protected XmlNamedRef extension;

	/**
	 * Example: if this.stemming is 2 and the parent's stemming is 2, the merge passes silently; a
	 * parent stemming of 3 throws FTST0019. Unset parent options (zero or null) are skipped and
	 * leave this object's values alone.
	 */
	protected void mergeFrom(FullTextOptions parentOptions)
		throws XmlException
	{
		if (parentOptions.language != null)
		{
			setLanguage(parentOptions.language);
		}
		if (parentOptions.wildcards != 0)
		{
			setWildcards(parentOptions.wildcards);
		}
		if (parentOptions.thesaurus != null)
		{
			setThesaurus(parentOptions.thesaurus);
		}
		if (parentOptions.stemming != 0)
		{
			setStemming(parentOptions.stemming);
		}
		if (parentOptions.diacritics != 0)
		{
			setDiacritics(parentOptions.diacritics);
		}
		if (parentOptions.stopWords != null)
		{
			setStopWords(parentOptions.stopWords);
		}
		if (parentOptions.caseSensitivity != 0)
		{
			setCaseSensitivity(parentOptions.caseSensitivity);
		}
		if (parentOptions.extension != null)
		{
			setExtension(parentOptions.extension);
		}
	}

	public void setLanguage(String language)
		throws XmlException
	{
		// Only "en" is accepted. Any other value, null included, raises err:FTST0009 before the
		// conflict check runs.
		if ("en".equals(language))
		{
			if (this.language != null && !this.language.equals(language))
			{
				throw new XmlException(
					2,
					"err:FTST0019",
					this.language + " and " + language + " are conflicting language match options");
			}
			this.language = language;
		}
		else
		{
			throw new XmlException(2, "err:FTST0009", "Full text for " + language + " doesn't be supported now");
		}
	}

	public void setWildcards(int wildcards)
		throws XmlException
	{
		// Passing the value already held is allowed. Once a value is set, passing 0 also
		// conflicts, because 0 differs from the stored value.
		if (this.wildcards != 0 && this.wildcards != wildcards)
		{
			throw new XmlException(
				2,
				"err:FTST0019",
				"'wildcards' and 'no wildcards' are conflicting match options");
		}
		this.wildcards = wildcards;
	}

	public void setThesaurus(ClauseHolder thesaurus)
		throws XmlException
	{
		// Unlike the int options, a second thesaurus is rejected even when it is the same object.
		if (this.thesaurus != null)
		{
			throw new XmlException(
				2,
				"err:FTST0019",
				"'FTThesaurusOption can't be defined more than one time");
		}
		this.thesaurus = thesaurus;
	}

	public void setStemming(int stemming)
		throws XmlException
	{
		if (this.stemming != 0 && this.stemming != stemming)
		{
			throw new XmlException(
				2,
				"err:FTST0019",
				"'stemming' and 'no stemming' are conflicting match options");
		}
		this.stemming = stemming;
	}

	public void setDiacritics(int diacritics)
		throws XmlException
	{
		if (this.diacritics != 0 && this.diacritics != diacritics)
		{
			throw new XmlException(
				2,
				"err:FTST0019",
				"'diacritics insensitive' and 'diacritics sensitive' are conflicting match options");
		}
		this.diacritics = diacritics;
	}

	public void setStopWords(ListPair stopWords)
		throws XmlException
	{
		// The same rule as for the thesaurus applies: any second assignment fails.
		if (this.stopWords != null)
		{
			throw new XmlException(
				2,
				"err:FTST0019",
				"'FTStopWordOption can't be defined more than one time");
		}
		this.stopWords = stopWords;
	}

	public void setCaseSensitivity(int caseSensitivity)
		throws XmlException
	{
		if (this.caseSensitivity != 0 && this.caseSensitivity != caseSensitivity)
		{
			throw new XmlException(
				2,
				"err:FTST0019",
				"conflicting full text case options");
		}
		this.caseSensitivity = caseSensitivity;
	}

	public void setExtension(XmlNamedRef extension)
		throws XmlException
	{
		if (this.extension != null)
		{
			throw new XmlException(
				2,
				"err:FTST0019",
				"conflicting full text extension options");
		}
		this.extension = extension;
	}
}
