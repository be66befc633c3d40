/*
 * Keeps one PageLayout per page in a list where page index n sits at slot n-1. loadPage creates
 * the layout for a page and recomputes the bead rectangles. addChar, setPosition and setContent
 * then feed characters and text-index data into that page's layout, so loadPage must run for a
 * page before those calls. finishPage clears the layout and releaseLayout removes its slot.
 */
package com.valsalia.pdf.layout;

import com.valsalia.global.ObjectList;
import com.valsalia.pdf.PageImage;
import com.valsalia.pdf.graphics2.PageItem;
import com.valsalia.pdf.page.Bead;
import com.valsalia.pdf.page.PageObject;
import com.valsalia.pdf.page.PdfRectangle;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfObjects;

import java.sql.SQLException;

public class PdfFormatImpl extends TextFormat
{
	ObjectList pages = new ObjectList();
	private PageObject document;
	/**
	 * Bead rectangles in bead order, with null kept for a null bead so indexes line up; rebuilt on
	 * each loadPage.
	 */
	private ObjectList boxes = null;

	protected void reset()
	{
		pages.clear();
	}

	@Override
	public void loadPage(PageImage page, PageObject document)
		throws SQLException
	{
		this.document = document;
		addPageBox(pages, page);
		computeCropBoxes(document);
	}

	private static void addPageBox(ObjectList pages, PageImage page)
	{
		// Pads with null so the slot exists: with 1 entry and page index 4, three nulls are added
		// and the layout lands at slot 3.
		if (pages.size() < page.getPageIndex())
		{
			for (int i = pages.size(); i < page.getPageIndex(); i++)
			{
				pages.add(null);
			}
		}
		float width;
		float height;
		switch (page.getRotation())
		{
			// getWidth and getHeight are already turned by the rotation; the layout keeps the
			// unturned page space of the text.
			case 90 :
			case 270 :
				width = page.getHeight();
				height = page.getWidth();
				break;
			default :
				width = page.getWidth();
				height = page.getHeight();
		}
		PageLayout block = new PageLayout(page, 0.0f, 0.0f, width, height);
		pages.set(page.getPageIndex() - 1, block);
	}

	private void computeCropBoxes(PageObject document)
		throws SQLException
	{
		boxes = new ObjectList();
		ObjectList beads = document.getBeads();
		for (int i = 0; i < beads.size(); i++)
		{
			Bead bead = (Bead) beads.get(i);
			if (bead == null)
			{
				boxes.add(null);
				continue;
			}
			PdfRectangle rect = bead.getRect();
			PdfRectangle mediaBox = document.getMediaBox();
			// Flips the rectangle against the media box top: with top 792, a bead from 100 to 200
			// becomes 592 to 692.
			float top = mediaBox.getTop() - rect.getBottom();
			rect.setBottom(mediaBox.getTop() - rect.getTop());
			rect.setTop(top);
			PdfArray array = PdfObjects.getArray(
				PdfObjects.getInheritedEntry(document.asDictionary(), "CropBox"));
			PdfRectangle cropBox;
			if (array == null)
			{
				cropBox = mediaBox;
			}
			else
			{
				cropBox = PdfRectangle.fromArray(array);
				// The crop box is clipped to the media box on every side.
				cropBox.setLeft(Math.max(mediaBox.getLeft(), cropBox.getLeft()));
				cropBox.setBottom(Math.max(mediaBox.getBottom(), cropBox.getBottom()));
				cropBox.setRight(Math.min(mediaBox.getRight(), cropBox.getRight()));
				cropBox.setTop(Math.min(mediaBox.getTop(), cropBox.getTop()));
			}
			// Shifts the rectangle into crop-box space: a crop box starting at (36, 36) moves
			// every edge 36 left or down.
			if (cropBox.getLeft() != 0f || cropBox.getBottom() != 0f)
			{
				rect.setLeft(rect.getLeft() - cropBox.getLeft());
				rect.setBottom(rect.getBottom() - cropBox.getBottom());
				rect.setRight(rect.getRight() - cropBox.getLeft());
				rect.setTop(rect.getTop() - cropBox.getBottom());
			}
			boxes.add(rect);
		}
	}

	@Override
	public PageLayout getLayout(int pageIndex)
	{
		// Past the list end the answer is null; padded slots also give null.
		if(pages.size() >= pageIndex)
		{
			return (PageLayout) pages.get(pageIndex - 1);
		}
		return null;
	}

	@Override
	protected void addChar(PageImage pageImage, int textIndex, Char value)
		throws SQLException
	{
		PageLayout page = (PageLayout) pages.get(pageImage.getPageIndex() - 1);
		// A null char is still recorded in the text index, but adds no entry to the page.
		if (value != null)
		{
			page.addEntry(value);
		}
		page.getTextIndex().addToLast(textIndex, value);
	}

	@Override
	protected void setPosition(PageItem pageItem, int value)
	{
		// Only PageImage items touch a layout; other page items are ignored.
		if (pageItem instanceof PageImage)
		{
			((PageLayout) pages.get(((PageImage) pageItem).getPageIndex() - 1))
				.getTextIndex()
				.wrapLast(value);
		}
	}

	@Override
	protected void setContent(PageItem pageItem, Object value)
	{
		if (pageItem instanceof PageImage)
		{
			((PageLayout) pages.get(((PageImage) pageItem).getPageIndex() - 1))
				.getTextIndex()
				.add(value);
		}
	}

	@Override
	public void releaseLayout(int pageIndex)
	{
		// A page never laid out has no entry (getLayout answers null for it).
		if (pages.size() >= pageIndex)
			pages.remove(pageIndex - 1);
	}

	@Override
	protected void finishPage(PageImage pageImage)
	{
		((PageLayout) pages.get(pageImage.getPageIndex() - 1)).clearPage();
	}

}
