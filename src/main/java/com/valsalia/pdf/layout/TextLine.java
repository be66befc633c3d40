package com.valsalia.pdf.layout;

import com.valsalia.global.ObjectList;
import com.valsalia.pdf.cache.PdfSyntax;

import java.sql.SQLException;
import java.util.PriorityQueue;

public class TextLine extends Region implements Comparable {
	float cachedScore = -1;
	private ObjectList children;
	protected static float minArea = 100;

	@Override
	public int compareTo(Object o) {
		// Reversed on purpose so the PriorityQueue yields the highest score first; anything not a
		// TextLine sorts ahead.
		if (o instanceof TextLine) {
			return Double.compare(((TextLine)o).getScore(), getScore());
		}
		return -1;
	}
	protected float getScore() {
		// A zero score is recomputed on each call because 0 cannot be told apart from the unset
		// value -1.
		if (cachedScore <= 0) {
			cachedScore = spanScore(getWidth(), getHeight());
		}
		return cachedScore;
	}

	/**
	 * Score is the longer side, doubled for tall thin spans with h at least 5 times w; e.g. 10x60
	 * gives 120. Zero area scores 0.
	 */
	protected static float spanScore(float w, float h) {
		if (Float.compare(w * h, 0) == 0) {
			return 0;
		}
		float s = Math.max(w, h);
		if (h / w >= 5) {
			s *= 2;
		}
		return s;
	}
	
	/**
	 * Relative vertical gap to the neighbouring rows plus 2/c; short, dense lines change c so they
	 * separate more readily.
	 */
	private static float gapWeight(PageLayout root, Line ln) throws SQLException {
		int row = root.findRowIndex(ln.getY());
		float gap = 0;
		if (row > 0) {
			gap = root.getItem(row - 1).getY() - (ln.getY() + ln.getHeight());
		}
		if (row + 1 < root.getItemCount()) {
			Line ln2 = root.getItem(row + 1);
			gap = Math.max(gap, ln.getY() - (ln2.getY() + ln2.getHeight()));
		}

		float c = ln.averageHeight();
		// c is kept at least 0.2, so 2/c never exceeds 10.
		if (c < 0.2f) {
			c = 0.2f;
		} else if (c > 0.8f && ln.spanWidth() < root.getWidth() * 0.3f) {
			//相聯文字，如果文字很短，而且接近行邊緣
			if (ln.wordAt(0).getX() < ln.edgeSize(true) * 10) {
				c = 4;
				gap = ln.getHeight();
			} else {
				c = ln.spanWidth() / root.getWidth();
			}
		}
		// A gap of one unit or less falls back to the line height, so the ratio is then 1.
		if (gap <= 1) {
			gap = ln.getHeight();
		}
		return gap / ln.getHeight() + 2 / c;
	}

	public TextLine(Region bound, ObjectList c) {
		super(bound);
		children = c;
	}

	public static ObjectList segment(PageLayout root, ObjectList allLines, ObjectList chars) throws SQLException {
		PriorityQueue queue = new PriorityQueue(20);
		queue.add(new TextLine(root, allLines));
		// Candidates scoring no more than 5% of the page score are never split off.
		float minScore = spanScore(root.getWidth(), root.getHeight()) * 0.05f;//5% of paper
		PriorityQueue completed = new PriorityQueue(20);
		TextLine currRegion;
		while ((currRegion = pollCandidate(queue, root, minScore)) != null) {
			int firstLine = chars.indexOfSorted(new Float(currRegion.getY() + currRegion.getHeight()), null);
			if (firstLine < 0) {
				// A negative result from indexOfSorted encodes the insertion point as -1 - index.
				firstLine = -1 - firstLine;
			}
			int lastLine = chars.indexOfSorted(new Float(currRegion.getY()), null);
			if (lastLine < 0) {
				lastLine = -1 - lastLine;
			}
			int within = 0;         //lines whose text spans across the candidate
			Line currCol = null;
			int columns = 0;        //line pairs lying on either side of the candidate
			int wide = 0;           //line pairs overlapping the candidate
			int indent = 0;         //(width < 24 && x <100)
			for (int k = firstLine; k < lastLine; k++) {
				Line ln = (Line) chars.get(k);
				// A gap larger than the weighted line height between consecutive lines blocks this
				// candidate as a column separator.
				if (currCol != null && currCol.getY() >= ln.getY() + ln.getHeight() * gapWeight(root, ln) ) {
					within = -100;
					break;
				}
				if (currRegion.getX() > ln.wordAt(0).getX() && currRegion.getX() + currRegion.getWidth() <= ln.lastWord().getX() + ln.lastWord().getWidth()) {
					//candidate lies within the line's text span
					within++;
					if (ln.wordAt(0).getWidth() < 24 && currRegion.getX() < 100) {
						indent++;
					}
					currCol = null;
				} else {
					if (currCol != null) {
						if (!((currRegion.getX() > currCol.lastWord().getX() + currCol.lastWord().getWidth() && currRegion.getX() + currRegion.getWidth() <= ln.wordAt(0).getX())
							|| (currRegion.getX() > ln.lastWord().getX() + ln.lastWord().getWidth() && currRegion.getX() + currRegion.getWidth() <= currCol.wordAt(0).getX())
							)) {
							//both overlap
							wide++;
						} else {
							//left with right or vice versa
							if (currRegion.getX() > currCol.lastWord().getX() + currCol.lastWord().getWidth() && currCol.getY() >= ln.getY() + ln.getHeight() * gapWeight(root, ln) && currCol.wordAt(0).getX() - root.getX() < currCol.edgeSize(true)*9) {
								if (within == 0 && columns == 0) {
									//segment bottom
									currRegion.setHeight(currCol.getY() - currRegion.getY());
								}
							} else {
								//left right no short distance
								columns++;
							}

						}
					}
					currCol = ln;
				}
			}

			// Enough lines straddle the gutter and few overlap it, so it is kept as a vertical
			// separator and narrowed to the middle quarter, e.g. x=100 w=40 gives x=114 w=10.
			if (within + columns > 1 && within + columns >= (lastLine - firstLine - 1 - columns) * 0.4f
				&& !(wide > (lastLine - firstLine - 1 - columns) * 0.5f) && (!(indent > 0) || !(indent >= (within - 1) * 0.4f))) {
				if (currRegion.getWidth() > 4) {
					currRegion.setX(currRegion.getX() + (currRegion.getWidth() * 3 / 8) - 1);
					currRegion.setWidth(currRegion.getWidth() / 4);
				}
			} else {
				// A horizontal separator must span at least 95% of page width and 1% of its
				// height.
				if (!(currRegion.getWidth() >= root.getWidth() * 0.95f) || !(currRegion.getHeight() >= root.getHeight() * 0.01f)) {
					continue;
				}
				if (currRegion.getHeight() > 4) {
					// Narrowed to the middle eighth of its height.
					currRegion.setY(currRegion.getY() + (currRegion.getHeight() * 7 / 16 - 1));
					currRegion.setHeight(currRegion.getHeight() / 8);
				}
			}
			completed.add(currRegion);
		}

		ObjectList segments = new ObjectList();
		while (completed.size() > 0) {
			segments.add((TextLine) completed.poll());
		}
		return segments;
	}

	/**
	 * Best-first search: a candidate with no children is returned only if it lies strictly inside
	 * the bounds on one axis; otherwise it is split on the four sides of its nearest child.
	 */
	protected static TextLine pollCandidate(PriorityQueue queue, Region rg, float minScore) {
		while (queue.size() > 0) {
			TextLine currRegion = (TextLine) queue.poll();
			if (currRegion.children.size() == 0) {
				//final candidate
				if ((PdfSyntax.compareFloat(currRegion.getX(), rg.getX()) > 0 && PdfSyntax.compareFloat(currRegion.getX() + currRegion.getWidth(), rg.getX() + rg.getWidth()) < 0)
					|| (PdfSyntax.compareFloat(currRegion.getY(), rg.getY()) > 0 && PdfSyntax.compareFloat(currRegion.getY() + currRegion.getHeight(), rg.getY() + rg.getHeight()) < 0)) {
					return currRegion;
				}
				continue;
			}
			//expand candidate with empty margin area
			Region overlay = findNearestChild(currRegion);
			float sp = overlay.getX() - currRegion.getX();
			if (spanScore(sp, currRegion.getHeight()) > minScore) {
				TextLine newRegion0 = withChildren(new Region(currRegion.getX(), currRegion.getY(), sp, currRegion.getHeight()), currRegion);
				if (newRegion0 != null) {
					queue.add(newRegion0);
				}
			}
			sp = currRegion.getX() + currRegion.getWidth() - (overlay.getX() + overlay.getWidth());
			if (spanScore(sp, currRegion.getHeight()) > minScore) {
				TextLine newRegion1 = withChildren(new Region(overlay.getX() + overlay.getWidth(), currRegion.getY(), sp, currRegion.getHeight()), currRegion);
				if (newRegion1 != null) {
					queue.add(newRegion1);
				}
			}
			sp = currRegion.getY() + currRegion.getHeight() - (overlay.getY() + overlay.getHeight());
			if (spanScore(currRegion.getWidth(), sp) > minScore) {
				TextLine newRegion2 = withChildren(new Region(currRegion.getX(), overlay.getY() + overlay.getHeight(), currRegion.getWidth(), sp), currRegion);
				if (newRegion2 != null) {
					queue.add(newRegion2);
				}
			}
			sp = overlay.getY() - currRegion.getY();
			if (spanScore(currRegion.getWidth(), sp) > minScore) {
				TextLine newRegion3 = withChildren(new Region(currRegion.getX(), currRegion.getY(), currRegion.getWidth(), sp), currRegion);
				if (newRegion3 != null) {
					queue.add(newRegion3);
				}
			}
		}
		return null;
	}

	public static TextLine withChildren(Region bound, TextLine parent) {
		ObjectList acceptList = new ObjectList();
		ObjectList rejectList = new ObjectList();
		float rejectArea = 0;
		for (int i = 0; i < parent.children.size(); i++) {
			Region n = (Region) parent.children.get(i);
			if (n.getX() >= bound.getX() + bound.getWidth() || n.getX() + n.getWidth() <= bound.getX() || n.getY() >= bound.getY() + bound.getHeight() || n.getY() + n.getHeight() <= bound.getY()) {
				continue;
			}

			//check node should insert into this node
			float interxL = Math.max(n.getX(), bound.getX());
			float interyT = Math.max(n.getY(), bound.getY());
			float area = (Math.min(n.getX() + n.getWidth(), bound.getX() + bound.getWidth()) - interxL) * (Math.min(n.getY() + n.getHeight(), bound.getY() + bound.getHeight()) - interyT);

			// A child is kept if it crosses the bound by over 20 units on both sides, covers at
			// least minArea, or covers a third of minArea and 40% of its own area.
			if ((area > 1 && (n.getX() + n.getWidth()) > (bound.getX() + bound.getWidth() + 20) && n.getX() < bound.getX() - 20)
					|| area >= minArea || (area >= minArea / 3 && area >= n.getWidth() * n.getHeight() * 0.4f)) {
				acceptList.add(n);
			} else if (area >= minArea / 5) {
				rejectList.add(n);
				rejectArea += area;
			}
		}
		// Small overlaps are kept too once they are many, large in total, or at least as many as
		// the kept ones.
		if (rejectList.size() >= 5 || rejectArea >= bound.getWidth() * bound.getHeight() * 0.3f || (acceptList.size() > 0 && rejectList.size() >= acceptList.size())) {
			acceptList.appendAll(rejectList);
		}
		return new TextLine(bound, acceptList);
	}

	protected static Region findNearestChild(TextLine trLine) {
		float midx = trLine.getX() + trLine.getWidth() / 2;
		float midy = trLine.getY() + trLine.getHeight() / 2;
		Region overlay = null;
		double minDistance = Float.MAX_VALUE;
		for (int i = 0; i < trLine.children.size(); i++) {
			Region n = (Region) trLine.children.get(i);
			float interxL = Math.max(n.getX(), trLine.getX());
			float interyT = Math.max(n.getY(), trLine.getY());
			float x = Math.min(n.getX() + n.getWidth(), trLine.getX() + trLine.getWidth()) - interxL;
			float y = Math.min(n.getY() + n.getHeight(), trLine.getY() + trLine.getHeight()) - interyT;
			// Distance from the candidate centre to the centre of each child's overlap; the
			// returned region is that overlap, not the child.
			double d = Math.sqrt(Math.pow(Math.abs(interxL + x / 2 - midx), 2) + Math.pow(Math.abs(interyT + y / 2 - midy), 2));
			if (minDistance > d) {
				minDistance = d;
				overlay = new Region(interxL, interyT, x, y);
			}
		}
		return overlay;
	}
}
