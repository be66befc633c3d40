/*
 * Splits a page region into rectangular cells that avoid a set of obstacle blocks, then hands each
 * text box to a cell. split seeds a PriorityQueue with one cell covering the whole region.
 * perpNextUncontainedPartialEmptyCell then keeps polling it, cutting any cell that still overlaps
 * an obstacle into up to four pieces around it, with firstOverlap and makeCell deciding which
 * obstacles each piece keeps. Finished cells absorb text boxes by overlap ratio, and compareTo
 * sets the order in which the queue releases cells.
 */
package com.valsalia.pdf.layout;

import com.valsalia.global.ObjectList;

import java.util.PriorityQueue;

/**
 * 表格文本类
 */
public class Cell extends Region implements Comparable{
	/** 条目列表 Cell中包含的条目列表 */
	protected ObjectList items = new ObjectList();
	/** 区域中尚未切分的文本块 */
	private ObjectList remaining;
	/**
	 * 按版面位置比较两个单元格：同一底线先左后右，左右对齐先上后下，否则按点间距离
	 */
	public int compareTo(Object arg0) {
		if (arg0 instanceof Cell) {
			Cell ri = (Cell) arg0;
			// 位置容差
			float delta = 5.0f;
			// delta is a 5-unit tolerance. Side by side first: with this at x=0,w=10 and ri at
			// x=20, 0+10-5 <= 20, so this sorts first when its bottom less delta lies past ri's
			// top, meaning the two share a row.
			if (this.getX() + this.getWidth() - delta <= ri.getX()) {
				// left - right
				if (this.getY() + this.getHeight() - delta
						> ri.getY())
					return -1; // 同一底线,先左后右
			} else if (this.getX() >= ri.getX() + ri.getWidth()
					- delta) {
				// right - left
				if (ri.getY() + ri.getHeight() - delta
						> this.getY())
					return 1; // 同一底线,先左后右
			}

			// up - down 上下并列
			if ((this.getX() + this.getWidth() - delta <= ri
					.getX()
					+ ri.getWidth() && this.getX() + delta >= ri
					.getX()
					&& this.getWidth() < ri.getWidth())
					|| (ri.getX() + ri.getWidth() - delta <= this
							.getX()
							+ this.getWidth()
							&& ri.getX() + delta >= this
									.getX() && ri.getWidth() < this
							.getWidth()))
				return (int) ((ri.getY() + ri.getHeight()) - (this
						.getY() + this.getHeight())); // 左右对齐,先上后下

			// When the rows overlap, a wider cell whose centre ends delta before ri starts comes
			// first, and so does a narrower cell starting delta past ri's centre.
			if (this.getY() + this.getHeight() - delta > ri.getY()) {
				// up - down
				if (this.getX() + this.getWidth() / 2f + delta
						<= ri.getX() && this.getWidth() > ri.getWidth())
					return -1; // 交叉后,先左后右
				if (this.getX() >= ri.getX() + ri.getWidth() / 2f
						+ delta && this.getWidth() < ri.getWidth())
					return -1; // 交叉后,先左后右
			} else if (this.getY() < ri.getY() + ri.getHeight()
					- delta) {
				// down - up
				if (this.getX() >= ri.getX() + ri.getWidth() / 2f
						+ delta && this.getWidth() < ri.getWidth())
					return 1; // 交叉后,先左后右
				if (this.getX() + this.getWidth() / 2f + delta <= ri
						.getX() && this.getWidth() > ri.getWidth())
					return 1; // 交叉后,先左后右
			}

			// 按照点间距离
			float y = Math.max(this.getY() + this.getHeight(), ri
					.getY()
					+ ri.getHeight());
			// Fallback: compare each centre's distance from (0, y), y being the larger bottom
			// edge. E.g. centres (5,5) and (20,5) with y=10 give about 7.07 and 20.6, so this
			// sorts first; the int cast makes distances under 1 unit apart compare equal.
			float aXa = this.getX() + this.getWidth() / 2f;
			float aYa = this.getY() + this.getHeight() / 2f;
			float bXa = ri.getX() + ri.getWidth() / 2f;
			float bYa = ri.getY() + ri.getHeight() / 2f;
			double distA = Math.sqrt(Math.pow(aXa, 2)
					+ Math.pow(Math.abs(y - aYa), 2));
			double distB = Math.sqrt(Math.pow(bXa, 2)
					+ Math.pow(Math.abs(y - bYa), 2));

			return (int) (distA - distB);
		}
		// Any non-Cell argument yields -1, placing this cell first.
		return -1;
	}

	/**
	 * 
	 * @param r
	 *            执行对象指定region
	 * @param c
	 *            ObjectList 文本列表
	 */
	public Cell(Region r, ObjectList c) {
		super(r);
		// The list is held by reference as the obstacles still to test against this cell.
		remaining = c;
	}

	/**
	 * 挑选位于区域内的条目
	 * 
	 * @param r
	 *            平面范围
	 * @param in
	 *            ObjectList 文本列表
	 * @return 没有条目符合时返回null,全部符合时返回原列表,否则返回符合的条目列表
	 */
	public static ObjectList pickInside(Region r, ObjectList in) {
		// A box counts only if it lies fully inside r, edges included. E.g. r (0,0,100,100) with
		// boxes (10,10,5,5) and (90,90,20,5): only the first fits, so a new one-element list is
		// returned.
		ObjectList result = new ObjectList();
		for (int i = 0; i < in.size(); ++i) {
			Region sr = (Region) in.get(i);

			// A box passes only when it lies fully within the region on both axes.
			if (((sr.getX() + sr.getWidth() <= r.getX()
					+ r.getWidth() && sr.getX() >= r
					.getX() && sr.getY() + sr.getHeight() <= r
					.getY()
					+ r.getHeight()) && sr.getY() >= r
					.getY()))
				result.add(sr);
		}

		// No box inside gives null rather than an empty list, so callers must null-check.
		if (result.size() == 0)
			return null;

		// When every box fits, the caller gets back the very list it passed in.
		if (result.size() == in.size())
			return in;

		return result;
	}

	/**
	 * 切割文本列表
	 * 
	 * @param whole
	 *            平面范围
	 * @param in
	 *            分割列表
	 * @param based
	 *            原文本
	 * @return 去掉空单元格后的Cell列表
	 */
	public static ObjectList split(Region whole,
			ObjectList in, ObjectList based) {
		// The queue orders cells by Cell.compareTo.
		PriorityQueue pq = new PriorityQueue(20);
		pq.add(new Cell(whole, in));
		ObjectList cells = new ObjectList();
		// 遍历得到最小面积
		float minAreaNonZero = 2.1474836E9f;
		// Smallest text box area; cut pieces not above this minus 0.5 are dropped, so no piece too
		// small for even the smallest box is queued. With no boxes the threshold stays at its
		// large start value.
		for (int i = 0; i < based.size(); ++i) {
			Region r = (Region) based.get(i);
			float area = r.getWidth() * r.getHeight();
			if (minAreaNonZero > area)
				minAreaNonZero = area;
		}
		
		// 阈值略小于最小面积
		minAreaNonZero -= 0.5f;

		Cell c;
		// Drains the queue; each returned cell overlaps none of its obstacles.
		while ((c = perpNextUncontainedPartialEmptyCell(pq,
				whole, based, minAreaNonZero)) != null)
			cells.add(c);

		// 按逐步降低的吸收比例把文本分配到单元格
		ObjectList opt = (ObjectList) based.clone();
		// Absorption steps down by 0.2 from 0.8. absorb removes what it takes from the list it is
		// given, so it gets opt rather than based, and a box goes to the first cell in list order
		// that covers enough of it.
		for (float absorption = 0.8f; absorption >= 0; absorption -= 0.2f) {
			for (int i = 0; i < cells.size() && opt.size() != 0; ++i)
				absorb((Cell) cells.get(i), opt,
						absorption);
			if (opt.size() == 0)
				// all absorbed, no need to fit less
				break;
		}

		// Cells that took no box are removed; i-- keeps the index on the element that shifted into
		// place.
		for (int i = 0; i < cells.size(); ++i)
			if (((Cell) cells.get(i)).items.size() == 0)
				cells.remove(i--);

		return cells;
	}

	/**
	 * 取出下一个不含重叠文本的单元格,遇到重叠时把区域切分后放回队列
	 * 
	 * @param pq
	 *            空间队列
	 * @param whole
	 *            平面范围
	 * @param based
	 *            原文本
	 * @param minAreaNonZero
	 *            最小面积阈值
	 * @return Cell 单元格,队列为空时返回null
	 */
	public static Cell perpNextUncontainedPartialEmptyCell(
			PriorityQueue pq, Region whole, ObjectList based,
			float minAreaNonZero) {
		while (pq.size() > 0) {
			Cell c = (Cell) pq.poll();

			// A cell with no obstacles left is final as it is.
			if (c.remaining.size() == 0)
				return c;

			Region r;
			// No obstacle really overlaps, so the cell is final with an empty obstacle list.
			if ((r = firstOverlap(c, c.remaining)) == null)
				return new Cell(c, new ObjectList());

			// break below
			float h = (c.getY() + c.getHeight())
					- (r.getY() + r.getHeight());
			// Cut around the first overlapping obstacle r: above and below span the full cell
			// width, left and right only r's height. E.g. cell (0,0,100,100), r (40,30,20,10)
			// gives below (0,40,100,60), above (0,0,100,30), left (0,30,40,10), right
			// (60,30,40,10). Pieces not above the threshold, including negative ones when r
			// reaches past the cell, are skipped.
			if (c.getWidth() * h > minAreaNonZero)
				pq.add(makeCell(new Region(c.getX(), r
						.getY()
						+ r.getHeight(), c.getWidth(), h),
						c.remaining));

			// break above
			h = r.getY() - c.getY();
			// Each piece stops at an edge of r, so makeCell drops r from its list and every piece
			// carries fewer obstacles than c.
			if (c.getWidth() * h > minAreaNonZero)
				pq.add(makeCell(new Region(c.getX(), c
						.getY(), c.getWidth(), h), c.remaining));

			// break left
			float w = r.getX() - c.getX();
			if (r.getHeight() * w > minAreaNonZero)
				pq.add(makeCell(new Region(c.getX(), r
						.getY(), w, r.getHeight()),
						c.remaining));

			// break right
			w = (c.getX() + c.getWidth())
					- (r.getX() + r.getWidth());
			if (r.getHeight() * w > minAreaNonZero)
				pq.add(makeCell(new Region(r.getX()
						+ r.getWidth(), r.getY(), w, r.getHeight()),
						c.remaining));
		}

		// null only once the queue is empty.
		return null;
	}

	public static Cell makeCell(Region r, ObjectList inset) {
		ObjectList myInset = new ObjectList();
		for (int i = 0; i < inset.size(); ++i) {
			Region sr = (Region) inset.get(i);
			if (sr.getX() >= r.getX() + r.getWidth())
				continue;
			if (sr.getX() + sr.getWidth() <= r.getX())
				continue;
			if (sr.getY() >= r.getY() + r.getHeight())
				continue;
			if (sr.getY() + sr.getHeight() <= r.getY())
				continue;
			// 相交部分的面积
			float x0 = Math.max(sr.getX(), r.getX());
			float y0 = Math.max(sr.getY(), r.getY());
			float w = Math.min(sr.getX() + sr.getWidth(), r.getX()
					+ r.getWidth()) - x0;
			float h = Math.min(sr.getY() + sr.getHeight(), r
					.getY()
					+ r.getHeight())
					- y0;
			// An obstacle is kept only if its intersection with r has at least TextLine.minArea;
			// boxes that merely touch r were skipped above.
			if (w * h < TextLine.minArea)
				continue;
			myInset.add(sr);
		}
		return new Cell(r, myInset);
	}

	/**
	 * Returns the first candidate in list order overlapping r with positive extent on both axes;
	 * shared edges do not count, and null means none overlap.
	 */
	public static Region firstOverlap(Region r, ObjectList cand) {
		for (int i = 0; i < cand.size(); ++i) {
			Region cr = (Region) cand.get(i);
			if (cr.getX() >= r.getX() + r.getWidth())
				continue;
			if (cr.getX() + cr.getWidth() <= r.getX())
				continue;
			if (cr.getY() >= r.getY() + r.getHeight())
				continue;
			if (cr.getY() + cr.getHeight() <= r.getY())
				continue;
			return cr;
		}
		return null;
	}

	/**
	 * Moves each candidate whose overlap with c covers at least absorptionPercent of its own area.
	 * E.g. a 10x10 box with a 10x7 overlap has ratio 0.7, taken at 0.6 but not at 0.8.
	 */
	public static void absorb(Cell c, ObjectList cand,
			float absorptionPercent) {
		for (int i = 0; i < cand.size(); ++i) {
			Region sr = (Region) cand.get(i);
			if (sr.getX() >= c.getX() + c.getWidth())
				continue;
			if (sr.getX() + sr.getWidth() <= c.getX())
				continue;
			if (sr.getY() >= c.getY() + c.getHeight())
				continue;
			if (sr.getY() + sr.getHeight() <= c.getY())
				continue;

			float x0 = Math.max(sr.getX(), c.getX());
			float y0 = Math.max(sr.getY(), c.getY());
			float w = Math.min(sr.getX() + sr.getWidth(), c.getX()
					+ c.getWidth()) - x0;
			float h = Math.min(sr.getY() + sr.getHeight(), c
					.getY()
					+ c.getHeight())
					- y0;
			if (w * h < sr.getWidth() * sr.getHeight()
					* absorptionPercent)
				continue;

			c.items.add(sr);
			// i-- compensates for the removal so the next entry is not skipped.
			cand.remove(i--);
		}
	}
}
