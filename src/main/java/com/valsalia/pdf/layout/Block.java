/*
 * Block is an abstract layout region that orders blocks by their horizontal span and carries a
 * splittable flag. It also holds static helpers for lists of lines and blocks. mergeLines folds a
 * line into an overlapping neighbour when the two differ greatly in height. writeBlocks and
 * writeAll render lists of blocks into a CharStringBuilder. writeBlocks chooses between line
 * endings, a separator or nothing by comparing each line with the previous one.
 */
package com.valsalia.pdf.layout;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.cache.PdfSyntax;

import java.sql.SQLException;
import java.util.regex.Pattern;

public abstract class Block extends Region implements Layoutable, Comparable
{
	/**
	 * Blocks start out splittable, and a caller clears the flag to keep a block whole.
	 */
	private boolean splitable = true;

	public int compareTo(Object o)
	{
		if (o instanceof Region) return compareSpan((Region)o);
		// Anything that is not a Region sorts after this block.
		return 1;
	}//compareTo

	/**
	 * Returns -1 if this ends at or before b starts, and 1 if it starts at or after b ends. When
	 * they overlap, it returns 0 if this covers b, otherwise the span that ends first is smaller.
	 * Equal ends are broken by start. For example, x=0,w=10 against x=5,w=10 overlap without
	 * covering, and 10 < 15 gives -1.
	 */
	public int compareSpan(Region b)
	{
		if (getX()+getWidth() <= b.getX()) return -1;
		if (getX() >= b.getX()+b.getWidth()) return 1;
		return (getX() <= b.getX() && getX()+getWidth() >= b.getX()+b.getWidth()) ? 0 
				: ( 
				(getX()+getWidth() < b.getX()+b.getWidth()) ? -1 : 
					(getX()+getWidth() ==  b.getX()+b.getWidth()) 
					? (getX() < b.getX() ? -1 : 1) : 1
				) 
				;//compare base on span width 
	}//compareSpan

	public Block(float x, float y, float w, float h)
	{
		super(x, y, w, h);
	}//Block

	public boolean isSplittable()
	{
		return splitable;
	}//isSplittable

	public void setSplittable(boolean a)
	{
		splitable = a;
	}//setSplittable

	public abstract void add(TextElement data) throws SQLException;

	public abstract void tryAdd(TextElement d) throws SQLException;

	public abstract Line getContext();

	/**
	* Lines group collector. 
	* @param lines ObjectList<Line>
	**/
	protected static void mergeLines(ObjectList lines) throws SQLException
	{
		Line last = null;
		for (int i = 0; i < lines.size(); i++)
		{
			Line ln = (Line)lines.get(i);
			if (i > 0)
			{
				// Lines merge only if the height gap exceeds the smaller height, so one line is
				// over twice the other. Heights 4 and 10 give 6/4=1.5 and merge, while 6 and 10
				// give 0.67 and do not. Their word ranges must also overlap horizontally.
				float mergeSize = Math.min(last.getHeight(), ln.getHeight());

				if ((last.getY()+mergeSize/3 <= ln.getY()+ln.getHeight()) &&
					(Math.abs(last.getHeight()-ln.getHeight())/mergeSize > 1) //To split normal letters from superscript or subscript
					&& (!(last.wordAt(0).getX() >= ln.lastWord().getX()+ln.lastWord().getWidth()))
					&& (!(ln.wordAt(0).getX() >= last.lastWord().getX()+last.lastWord().getWidth()))
				)
				{
					boolean toLeft = last.wordAt(0).getX() < ln.wordAt(0).getX(); //Merge into the line that starts further left
					Line target, suborn;
					if (toLeft)
					{
						target = last;
						suborn = ln;
					}else
					{
						target = ln;
						suborn = last;
					}//if

					for (int j = 0; j < suborn.wordCount(); j++)
					{
						TextElement char_ = suborn.wordAt(j);

						if ((toLeft && char_.getY()+char_.getHeight()/3 >= target.getY())
							|| (!toLeft && char_.getY()+char_.getHeight()/3 <= target.getY()+target.getHeight()))
						{
							// Characters whose left edge, less twice their margin, lies past the
							// target's right end stay in the suborned line.
							if (!(char_.getX()-(2*char_.getMargin(false)) <= target.wordAt(0).getX()+target.spanWidth()))
							{//Too far right of the target line
								continue;
							}//if

							target.add(char_);
							suborn.removeWord(j);
							// Removal shifts later words down, so the index is stepped back to
							// avoid skipping one.
							j--;
						}//if
					}//for

					if (suborn.wordCount() == 0)
					{//Fully suborned
						// The suborned line sits at index i when merging left and at i-1
						// otherwise. Stepping i back keeps the loop on the next unvisited line,
						// and ln becomes the target so it serves as last.
						lines.remove(toLeft ? i : i-1);
						i--;
						ln = target;
					}else
					{
						suborn.updateBounds();//Reduce its height for subsequent merging
					}//if
				}//if
			}//if
			last = ln;
		}//for
	}//mergeLines

	protected static void writeBlocks(Region minimumFence, ObjectList blocks, CharStringBuilder sb,
		TextFormat format)
	{
		float rmargin = minimumFence.getWidth(), lmargin = minimumFence.getX();
		Line patternReference = null;
		Line last = null;
		int lastIndentFlag = 0;
		int lastChanging = 1;
		int lastMatchesPattern = 0;
		int indentFlag = 0;
		int changing = 1;
		int separatorFlag = 0;
		int singleLine = 0;
		for (int i = 0; i < blocks.size(); i++)
		{
			Layoutable lyb = (Layoutable)blocks.get(i);
			Line line = lyb.getContext();
			// With no format or a trimmed format, blocks are only separated by line endings and
			// the paragraph heuristics are skipped.
			if (format == null || format.isTrimmed()){
				if (i > 0){
					sb.appendString(format == null ? "\r\n" : format.getLineEnding());
				}//if
			}else{
				if (i == 0){
					singleLine = rmargin < 200 ? 1 : 0;//Narrow areas skip the paragraph heuristics
				}else
				{
					// This is the gap between the previous line's Y and this line's top, in units
					// of this line's height. For example, last Y=100 and this Y=88 with H=10 give
					// (100-98+0.5)/10 = 0.25.
					float hOverlap = (last.getY()-(line.getY()+line.getHeight()) + 0.5f)/line.getHeight();
					// Indents are measured from the fence's left edge in units of this line's left
					// edge size, and wideIndent is how much further this line starts than the
					// previous one.
					float idtFactor = line.wordAt(0).getX()-lmargin;
					idtFactor = idtFactor/line.edgeSize(true); 
					float lastIdtFactor = last.wordAt(0).getX()-lmargin;
					lastIdtFactor = lastIdtFactor/line.edgeSize(true);
					float wideIndent = idtFactor-lastIdtFactor;

					// Clamping to 0.5 means a line ending is written unless a branch below resets
					// the gap to 0 to join the lines.
					if (hOverlap < 0.5f) hOverlap = 0.5f;
					boolean hasPattern = false;
					if (singleLine == 0)
					{
						float lastXPos = line.lastWord().getX()+line.lastWord().getWidth();
						float rIdtFactor = (lmargin+rmargin-lastXPos);
						if (idtFactor > 5 && Math.abs(rIdtFactor/line.edgeSize(false) - idtFactor) <= 1)
						{//Indented on the left as much as on the right
							changing = 1;
							hasPattern = true;
						}else if (hOverlap >= 1.25)
						{//Large vertical gap
							changing = 1;
						}else if (wideIndent >= 2)
						{
							// A previous line reaching at least 85% of the fence width counts as
							// full, so the indented line continues it.
							if (lastChanging != 0 && !((last.lastWord().getX() + last.lastWord().getWidth() - lmargin)/rmargin < 0.85f) &&
									!(wideIndent > 6))
							{//Indented continuation of a full previous line
								changing = 0;
								indentFlag = 1;
								hOverlap = 0;
							}else{
								changing = 1;
								indentFlag = 0;
							}//if
						}else if (wideIndent < -1)
						{
							if (lastChanging != 0 && lastMatchesPattern == 0 && !(wideIndent < -6))
							{
								changing = 0;
								hOverlap = 0;
							}else
							{
								changing = 1;
							}//if
						}else if (Math.abs(line.wordAt(0).getX() - last.wordAt(0).getX()) <= line.wordAt(0).getFontSize()*0.25f)
						{
							if (lastIndentFlag != 0)
							{//Consecutive lines
								indentFlag = 1;
								hOverlap = 0;
							}else if (lastChanging != 0){
								indentFlag = 0;
								// If the previous line, or the line that first matched, begins
								// with a pattern, a line matching the same pattern starts a new
								// item.
								Pattern dup = format.matchPattern((patternReference == null ? last : patternReference).wordAt(0).getPart(0).toString());
								if (dup != null){
									if (patternReference == null) patternReference = last; 
									Pattern dup1 = format.matchPattern(line.wordAt(0).getPart(0).toString());
									if (dup1 == dup){
										patternReference = line;
										changing = 1;
									}else if (!PdfSyntax.isUpperCase(line.wordAt(0).getLeadChar(true))){
										changing = 0;
										hOverlap = 0;
									}//if
								}else if (!((last.lastWord().getX() + last.lastWord().getWidth() - lmargin)/rmargin < 0.85f)
										&& !PdfSyntax.isUpperCase(line.wordAt(0).getLeadChar(true)))
								{
									changing = 0;
									hOverlap = 0;
								}//if
							}else if ((last.lastWord().getX() + last.lastWord().getWidth() - lmargin)/rmargin >= 0.95f
									&& hOverlap < 1.0f
									&& !PdfSyntax.isUpperCase(line.wordAt(0).getLeadChar(true)))
							{
								changing = 0;
								hOverlap = 0;
							}//if
						}else if ((last.lastWord().getX() + last.lastWord().getWidth() - lmargin)/rmargin >= 0.95f 
							&& hOverlap < 1.0f && Math.abs(idtFactor) <= 0.1f)
						{
							hOverlap = 0;
						}//if
					}//if

					// A gap above 1.5 writes two line endings, and a gap above 0.4 writes one. A
					// joined line gets a separator only between alphanumeric characters.
					boolean extraSpace = hOverlap > 0.4f;
					if (extraSpace)
					{
						int stCount = hOverlap > 1.5f ? 2 : 1;

						for (int spaceCount = 0; spaceCount < stCount; spaceCount++)
							sb.appendString(format == null ? "\r\n" : format.getLineEnding());
					}else if (PdfSyntax.isAlphanumeric(line.wordAt(0).getLeadChar(true)) 
							&& PdfSyntax.isAlphanumeric(last.lastWord().getLeadChar(false))
							){
						sb.append(format == null ? ' ' : format.getSeparator());
					}//if
					// These flags carry this line's decision into the comparison with the next
					// line.
					lastIndentFlag = indentFlag;
					lastChanging = changing;
					lastMatchesPattern = hasPattern ? 1 : 0;
				}//if
			}//if
			lyb.appendText(sb, format);
			sb.appendString(format == null ? "\r" : format.getLabel());
			last = line;
		}//for
	}//writeBlocks

	/**
	 * Writes every block followed by one line ending, with no spacing heuristics.
	 */
	public static void writeAll(ObjectList blocks, CharStringBuilder buf, TextFormat format)
	{
		for (int i = 0; i < blocks.size(); i++)
		{
			Block item = (Block)blocks.get(i);
			item.appendText(buf, format);
			buf.appendString(format == null ? "\r\n" : format.getLineEnding());
		}//for
	}//writeAll
}//Block
