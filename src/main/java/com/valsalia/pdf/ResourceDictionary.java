/*
 * Looks up the resource categories a page uses. It searches the page's own Resources first, then
 * an optional explicit parent, then dictionaries reached through Parent or P links. When a
 * standard category is missing it creates an empty one on the page. resolveResourceName reuses the
 * name of an object already listed in a category, or adds the object under a fresh numbered name.
 * getSubDictionary and getColorSpace build on getDictionary to fetch single entries.
 */
package com.valsalia.pdf;

import com.valsalia.global.CloneInterface;
import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.graphics.ColorSpaceConverter;
import com.valsalia.pdf.graphics.ColorSpaces;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;

import java.sql.SQLException;

public class ResourceDictionary implements CloneInterface {

	private PdfDictionary resourcesDict;
	private PdfDictionary pageDict;
	private PdfDictionary parentDict;

	public PdfDictionary getResources() {
		return resourcesDict;
	}

	public ResourceDictionary(PdfDictionary page) {
		this(page, null);
	}

	public ResourceDictionary(PdfDictionary page, PdfDictionary parent) {
		this.pageDict = page;
		this.parentDict = parent;
		// If reading fails, resourcesDict stays null, and getDictionary reads it again on first
		// use.
		try {
			resourcesDict = page.getDictionary("Resources");
		} catch (SQLException ex) {
		}
	}

	@Override
	public Object clone() {
		// The clone shares the page and parent dictionaries but reads Resources from the page
		// anew.
		return new ResourceDictionary(pageDict, parentDict);
	}

	public PdfDictionary getDictionary(String type) throws SQLException {
		if (resourcesDict == null) {
			resourcesDict = this.pageDict.getDictionary("Resources");
		}
		PdfDictionary resources = resourcesDict;
		PdfDictionary pageDict = this.pageDict;
		PdfDictionary result = null;
		// Each pass checks the current Resources, then climbs one level. The explicit parent is
		// used only for the first step up, and Parent or P links after that. The loop stops at the
		// first dictionary that has the category, or when the chain ends.
		while (pageDict != null) {
			if (resources != null) {
				result = resources.getDictionary(type);
				if (result != null) {
					break;
				}
			}
			if (pageDict == this.pageDict && parentDict != null) {
				pageDict = parentDict;
			} else {
				pageDict = pageDict.getDictionaryWithAlias("Parent", "P");
			}
			if (pageDict != null) {
				resources = pageDict.getDictionary("Resources");
			}
		}
		if (result == null) {
			// Only these categories are created when absent, and the new empty dictionary goes on
			// the page's own Resources. Any other type throws, so the method returns a non-null
			// dictionary or fails.
			if ("Font".equals(type) || "Pattern".equals(type) || "ExtGState".equals(type)
					|| "ColorSpace".equals(type) || "ColorSpace".equals(type) || "Shading".equals(type)
					|| "XObject".equals(type)) {
				if (resourcesDict == null) {
					resourcesDict = new PdfDictionary(this.pageDict.getSource());
					this.pageDict.put("Resources", resourcesDict);
					this.pageDict.setFlag(true);
				}
				result = new PdfDictionary(resourcesDict.getSource());
				resourcesDict.put(type, result);
				resourcesDict.setFlag(true);
			} else
				throw DriverRegistry.newSqlException("Wish to get a dictionary for " + type + " but met null",
						139264);
		}
		return result;
	}

	public PdfDictionary getSubDictionary(String type, String id) throws SQLException {
		PdfDictionary result = getDictionary(type).getDictionary(id);
		if (result == null) {
			throw DriverRegistry.newSqlException("Wish to get a dictionary for " + id + " but met null",
					139264);
		}
		return result;
	}

	public String resolveResourceName(String resourcedictType, String defaultPrefix, PdfDictionary pdfObject)
			throws SQLException {
		String id = null;
		PdfDictionary resDict = getDictionary(resourcedictType);
		if (resDict == null) {
			resDict = new PdfDictionary(resourcesDict == null ? null : resourcesDict.getSource());
			if (resourcesDict != null) {
				resourcesDict.put(resourcedictType, resDict);
				resourcesDict.setFlag(true);
			}
		} else {
			// An object with a number of zero or above is matched by map lookup. Otherwise each
			// dictionary value is compared by contents.
			if (pdfObject.getObjectNumber() >= 0) {
				id = (String) resDict.getMap().keyOf(pdfObject);
			} else if (resDict.getMap().size() > 0) {
				Object[][] aValues = resDict.getMap().toArrays();
				Object[] names = aValues[0];
				Object[] values = aValues[1];
				for (int i = 0; i < names.length; i++) {
					if (values[i] instanceof PdfDictionary
							&& ((PdfDictionary) values[i]).getMap().equals(pdfObject.getMap())) {
						id = (String) names[i];
						break;
					}
				}
			}
		}
		// The new name goes into the dictionary found, which may belong to a parent. Example:
		// prefix "F" with entries F1 and F3 first tries F3, which is taken, then settles on F4.
		if (id == null) {
			int L = resDict.getMap().size();
			do {
				id = defaultPrefix + (++L);
			} while (resDict.containsKey(id));
			resDict.put(id, pdfObject);
			resDict.setFlag(true);
		}
		return id;
	}

	public ColorSpaceConverter getColorSpace(String name, boolean inlineImage) throws SQLException {
		// Asks for the ColorSpace category, which is created empty if missing, and returns null
		// when the name is absent.
		PdfObject pdfObject = getDictionary("ColorSpace").get(name);
		if (pdfObject != null) {
			return ColorSpaces.loadColorSpace(pdfObject, this);
		}
		return null;
	}
}
