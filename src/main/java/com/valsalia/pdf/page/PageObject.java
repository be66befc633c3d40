package com.valsalia.pdf.page;

import com.valsalia.global.ObjectList;
import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.document.Annotation;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfNumber;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjectWrapper;
import com.valsalia.pdf.objects.PdfObjects;

import java.sql.SQLException;

/**
 * A page of the page tree: wraps the /Page dictionary; MediaBox, CropBox, Rotate and Resources
 * are inherited from the ancestors when the page lacks them.
 */
public class PageObject extends PdfObjectWrapper {

	public PageObject(PdfDictionary page) {
		super(page);
	}

	public PdfDictionary getDictionary() {
		return asDictionary();
	}

	public PdfDictionary getNode() {
		return asDictionary();
	}

	public PdfDictionary getPageDict() {
		return asDictionary();
	}

	public ResourceDictionary getResources() throws SQLException {
		PdfDictionary page = asDictionary();
		if (page.get("Resources") == null) {
			PdfObject inherited = PdfObjects.getInheritedEntry(page, "Resources");
			if (inherited != null) {
				page.put("Resources", inherited);
			}
		}
		return new ResourceDictionary(page);
	}

	public int getRotate() throws SQLException {
		PdfNumber rotate = PdfObjects.getNumber(PdfObjects.getInheritedEntry(asDictionary(), "Rotate"));
		return rotate == null ? 0 : rotate.getInt();
	}

	/**
	 * Returns true when the rotation changed.
	 */
	public boolean setRotate(int rotate) throws SQLException {
		if (getRotate() == rotate) {
			return false;
		}
		asDictionary().putNumber("Rotate", rotate);
		return true;
	}

	/**
	 * The media box, inherited when the page has none; US Letter when no ancestor gives one.
	 */
	public PdfRectangle getMediaBox() throws SQLException {
		PdfArray box = PdfObjects.getArray(PdfObjects.getInheritedEntry(asDictionary(), "MediaBox"));
		return box == null ? PdfRectangle.fromName("LETTER") : PdfRectangle.fromArray(box);
	}

	/**
	 * Sets the media box to the named paper size; returns true when it changed. An unknown name
	 * changes nothing.
	 */
	public boolean setMediaBoxByName(String name) throws SQLException {
		PdfRectangle paper = PdfRectangle.fromName(name);
		if (paper == null) {
			return false;
		}
		PdfArray old = PdfObjects.getArray(PdfObjects.getInheritedEntry(asDictionary(), "MediaBox"));
		if (old != null && old.size() == 4) {
			PdfRectangle r = PdfRectangle.fromArray(old);
			if (r.getWidth() == paper.getWidth() && r.getHeight() == paper.getHeight()) {
				return false;
			}
		}
		asDictionary().put("MediaBox", paper.toArray());
		return true;
	}

	/**
	 * The beads of the page's article threads (/B), in order.
	 */
	public ObjectList getBeads() throws SQLException {
		ObjectList beads = new ObjectList();
		PdfArray b = asDictionary().getArray("B");
		if (b != null) {
			for (int i = 0; i < b.size(); i++) {
				PdfDictionary bead = PdfObjects.getDictionary(b.get(i));
				beads.add(bead == null ? null : new Bead(bead));
			}
		}
		return beads;
	}

	/**
	 * The annotations of the page (/Annots), in order.
	 */
	public ObjectList getAnnotations() throws SQLException {
		ObjectList annotations = new ObjectList();
		PdfArray annots = asDictionary().getArray("Annots");
		if (annots != null) {
			for (int i = 0; i < annots.size(); i++) {
				PdfDictionary annot = PdfObjects.getDictionary(annots.get(i));
				if (annot != null) {
					annotations.add(Annotation.create(annot));
				}
			}
		}
		return annotations;
	}
}
