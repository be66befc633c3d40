/*
 * Groups neighbouring text elements into one word whose span runs from its first child's start to
 * its last child's end. merge decides whether two elements join by looking at the gap or overlap
 * between them and at whether their facing edges are spaced. It then extends or reuses a word in
 * place. The edge queries delegate to the first child for the bottom edge and to the last child
 * for the other.
 */
package com.valsalia.pdf.layout;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * A word composed of several text elements.
 */
public class MergedWord extends TextElement implements Cloneable {
	/**
	 * Ordered children, cast to Char on read; the constructor always adds one, so the edge queries
	 * have a first and last part unless removeChildAt empties the list.
	 */
	private ObjectList children = new ObjectList();
	
	@Override
	public int getCharCount() {
		return children.size();
	}
	
	@Override
	public Char getPart(int i) {
		return (Char) children.get(i);
	}
	
	protected void removeChildAt(int index) {
		children.removeAt(index);
	}
	
	@Override
	public boolean isSpaced(boolean bottom) {
		return getPart(bottom ? 0 : getCharCount() - 1).isSpaced(bottom);
	}
	
	@Override
	public boolean isVisible(boolean bottom) {
		return getPart(bottom ? 0 : getCharCount() - 1).isVisible(bottom);
	}
	
	@Override
	public float getMargin(boolean bottom) {
		return getPart(bottom ? 0 : getCharCount() - 1).getMargin(bottom);
	}
	
	@Override
	public float getPadding(boolean bottom) {
		return getPart(bottom ? 0 : getCharCount() - 1).getPadding(bottom);
	}
	
	@Override
	public char getLeadChar(boolean bottom) {
		return getPart(bottom ? 0 : getCharCount() - 1).getLeadChar(bottom);
	}
	
	@Override
	public float getFontSize() {
		// Average width per character is the total child extent over the total character count, so
		// extents 10 and 20 over texts of 2 and 3 characters give 30 / 5 = 6; a zero count gives
		// 0.
		float pd = 0;
		int cnt = 0;
		for (int i = 0; i < children.size(); i++) {
			Char part = (Char) children.get(i);
			pd += part.getExtent();
			cnt += part.getPartCount();
		}
		
		return cnt == 0 ? 0 : pd / cnt;
	}
	
	@Override
	public int getPartCount() {
		int cnt = 0;
		for (int i = 0; i < children.size(); i++) {
			Char part = (Char) children.get(i);
			cnt += part.getPartCount();
		}
		
		return cnt;
	}
	
	public MergedWord(Char char1) {
		super(char1.getStart2(), char1.getStart(), char1.getExtent(), char1.getLength());
		children.add(char1);
	}
	
	@Override
	public Object clone() {
		MergedWord obj = null;
		try {
			obj = (MergedWord) super.clone();
			// Gives the copy its own list so later merges into it leave this word unchanged;
			// nested MergedWord children are cloned, other children are shared.
			obj.children = new ObjectList(children.size());
			for (int i = 0; i < children.size(); i++) {
				Object part = children.get(i);
				if (part instanceof MergedWord) part = ((MergedWord) part).clone();
				
				obj.children.add(part);
			}
		}
		catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		
		return obj;
	}
	
	@Override
	public void render(CharStringBuilder cb, TextFormat tf) {
		renderAll(children, cb, tf);
	}
	
	public static float SPACING_FACTOR = 1.25f;
	
	/**
	 * @param saved
	 * @param word
	 * @return non-null if merged
	 * @throws SQLException
	 */
	public static MergedWord merge(TextElement saved, TextElement word) throws SQLException {
		MergedWord merged = null;
		boolean noSpace = true;
		if (saved.isSpaced(false) || word.isSpaced(true)) noSpace = false;
		
		if (((saved.getStart2() + saved.getExtent() + (noSpace ? saved.getMargin(false) * SPACING_FACTOR : 0) >= word.getStart2())
			|| (saved.getStart2() + saved.getExtent() >= word.getStart2() - (noSpace ? word.getMargin(true) * SPACING_FACTOR : 0)))
			&& (saved.getStart2() + saved.getExtent() - saved.getPadding(false) / 2 <= word.getStart2() + word.getPadding(true) / 2)) {
			// merge only if the start and end coincides in about half of font size
			if (saved instanceof MergedWord) merged = (MergedWord) saved;
			else merged = new MergedWord((Char) saved);
			
			if (word instanceof MergedWord) merged.children.appendAll(((MergedWord) word).children);
			else merged.children.add(word);
			
			// The merged start stays that of saved, so the extent reaches from it to the end of
			// word.
			merged.setExtent(word.getStart2() + word.getExtent() - merged.getStart2());
		}
		else if ((saved instanceof MergedWord && word instanceof Char) || (word instanceof MergedWord && saved instanceof Char)) { // composite
			MergedWord merge;
			Char zi;
			if (saved instanceof MergedWord) {
				merge = (MergedWord) saved;
				zi = (Char) word;
			}
			else {
				merge = (MergedWord) word;
				zi = (Char) saved;
			}
			
			// A Char lying wholly inside the MergedWord's span is inserted at the point encoded in
			// the negative result of indexOfSorted; if it is already present nothing merges, null
			// is returned, and the extent never changes here.
			if (zi.getStart2() >= merge.getStart2() && zi.getStart2() + zi.getExtent() <= merge.getStart2() + merge.getExtent()) {
				int found = merge.children.indexOfSorted(zi, null);
				if (found < 0) {
					merge.children.insert(-1 - found, zi);
					merged = merge;
				}
			}
		}
		
		return merged;
	}
}
