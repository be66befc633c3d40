package com.valsalia.pdf.layout;

import com.valsalia.global.ObjectList;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.pdf.page.PdfRectangle;

import java.sql.SQLException;

public class ColumnGroup extends Block {
	ObjectList lines;
	private ColumnGroup next;

	ColumnGroup(PdfRectangle rect) throws SQLException {
		// Starts from the left edge and is never split.
		super(rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight());
		lines = new ObjectList();
		setSplittable(false);
	}
	ColumnGroup(TextElement f) throws SQLException {
		super(f.getX(), f.getY(), f.getWidth(), f.getHeight());
		lines = new ObjectList();
		add(f);
	}
	public static ColumnGroup merge(ObjectList elements) throws SQLException {
		ColumnGroup root = new ColumnGroup((TextElement) elements.get(0));
		for (int i = 1; i < elements.size(); i++) {
			root.add((TextElement) elements.get(i));
		}
		Block.mergeLines(root.lines);
		return root;
	}
	ColumnGroup(Column col, float x, float w) throws SQLException {
		super(x, col.getY(), w, col.getHeight());
		lines = new ObjectList();
		lines.add(col);
	}

	@Override
	public void tryAdd(TextElement f) throws SQLException {
		if (next == null) {
			next = new ColumnGroup(f);
		} else {
			next.add(f);
		}
	}

	@Override
	public void add(TextElement f) throws SQLException {
		//check horiz align
		int u = edgeFlagsOf((Region) f);
		if (u != 0) {
			if (isSplittable()) {
				alignEdge(u, f);
				u = 0;
			}
		}
		if (u != 0) {
			tryAdd(f);
		} else {
			//check vert align
			int y = lines.indexOfSorted(f, null);
			// A found index means an existing line at the same height takes the element.
			if (y >= 0) {
				//merge char
				((Layoutable) lines.get(y)).add(f);
			} else {
				//new line at the sorted position
				int i = -1 - y;
				Line ln = new Line(f);
				lines.insertAt(i, ln);
			}
		}
	}

	@Override
	public Line getContext() {
		return ((Layoutable) lines.get(lines.size() - 1)).getContext();
	}

	@Override
	public void appendText(CharStringBuilder b, TextFormat format) {
		writeBlocks(this, lines, b, format);
		// Chained groups follow inline, or on a new line when line breaks are kept.
		if (next != null) {
			if (format != null && format.getKeepLineBreak()) {
				b.appendString(format.getLineEnding());
			}
			next.appendText(b, format);
		}
	}

	public void absorb(ColumnGroup parent) throws SQLException {
		int x = edgeFlagsOf((Region) parent);
		if (x != 0) {
			if (isSplittable()) {
				alignEdge(x, parent);
				x = 0;
			}
		}

		// The parent's chained group is merged line by line into an existing one, or taken over
		// whole when none exists.
		mergeSorted(lines, parent.lines);
		if (parent.next != null) {
			if (next == null) {
				next = parent.next;
			} else {
				mergeSorted(next.lines, parent.next.lines);
			}
		}
	}

	private static void mergeSorted(ObjectList dst, ObjectList src) throws SQLException {
		for (int i = 0; i < src.size(); i++) {
			Object ln = src.get(i);
			int y = dst.indexOfSorted(ln, null);
			dst.insertAt(y >= 0 ? y : -1 - y, ln);
		}
	}
}
