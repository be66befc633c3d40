package com.valsalia.pdf.layout;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
* A column of text blocks. Text that does not fit may start a further column.
**/
public class Column extends Span implements Layoutable, Comparable
{
	ObjectList/*<Block>*/ blocks = new ObjectList();
	private boolean splittable = true;
	public int compareTo(Object o)
	{
		if (o instanceof Span){
			return compareTop((Span)o);
		}//if
		// Anything that is not a Span sorts after this column.
		return 1;
	}//compareTo
	private int compareTop(Span o)
	{
		// Orders by bottom edge (y plus height); equal bottoms compare as 0, so a sorted search
		// treats them as the same slot.
		return (getY()+getHeight()) == (o.getY()+o.getHeight()) ? 0 : ((getY()+getHeight()) > (o.getY()+o.getHeight()) ? 1:-1);
	}
	public Line getContext() 
	{
		// Requires at least one block; an empty column throws here.
		return ((Block)blocks.get(0)).getContext();
	}//getContext
	public boolean isSplittable()
	{
		return splittable;
	}//isSplittable
	public void setSplittable(boolean a)
	{
		splittable = a;
	}//setSplittable
	public Column(float minY, float maxY)
	{
		super(minY, maxY);
	}//Column
	public void add(TextElement a) throws SQLException
	{
		place(a, getY(), getY()+getHeight());
	}//add
	/**
	* Place the data into the column.
	* @param leftMargin Starting position of one column
	* @param rightMargin Ending position of one column
	* @return a new column when the data starts one, otherwise null
	**/
	public Column place(TextElement data, float leftMargin, float rightMargin) throws SQLException
	{
		int lineAlignment = compareRange(data);

		// Bit 1 checks the top of the element against leftMargin and bit 2 checks its bottom
		// against rightMargin; a zero alignment skips both checks.
		if (lineAlignment != 0){
			//Only apply when the given TextElement's position is inside the bounds
			if ( ((lineAlignment&1) == 0 || data.getY() >= leftMargin) && 
				((lineAlignment&2) == 0 || (data.getY()+data.getHeight() <= rightMargin)) ){
				//OK
			}else{
				//Last line not get aligned, drop to last block
				((Block)blocks.get(blocks.size()-1)).tryAdd(data);

				return null;
			}//if				
		}//if

		int loc = blocks.indexOfSorted(data, null);

		// A negative result from the sorted search encodes the insertion point, e.g. -3 means
		// insert at index 2.
		if (loc < 0) loc = -1-loc;//Insertion point when not found

		Block prev = null;
		Block next = null;

		if (blocks.size() > 0){
			if (loc >= 1) prev = (Block)blocks.get(loc-1);
			if (loc < blocks.size()) next = (Block)blocks.get(loc);
		}//if

		if (prev == null && next == null)
		{//Single
			blocks.insert(loc, new ColumnGroup(data));
		}else if (next == null){
			//prev should not be null, or crashes
			if (prev.isSplittable()){
				//Next is vacuum, means this is the last group in this column
				//Need to determine first if a second column is needed
				float vLineDist = (data.getY()-(getY()+getHeight()) + 0.5f)/data.getHeight();

				// A gap of two or more lines starts a new column, but only when alignment bit 2 is
				// set.
				if ( (lineAlignment & 2) != 0 && vLineDist >= 2)
				{
					Column prev2 = new Column(data.getY(), data.getHeight());
					prev2.place(data, getY()+getHeight(), rightMargin);

					return prev2;
				}//if

				float widthFactor = Math.min(data.getMargin(true), prev.getContext().edgeSize(false));
				// Horizontal gap in edge-margin units; a gap from 5 up to but not including 20
				// opens a new group, and any other gap joins prev.
				float hLineDist = (data.getX()-(prev.getX()+prev.getWidth()) + 0.5f)/widthFactor;

				if (!(hLineDist >= 5 && hLineDist < 20)){
					prev.add(data);
				}else{//Need to place to next group
					blocks.insert(loc, new ColumnGroup(data));
				}//if
			}else{
				//Need to place in a new position 
				blocks.insert(loc, new ColumnGroup(data));
			}//if
		}else if (prev == null)
		{//No block before this position
			if (next.isSplittable()){
				//determine if next element is a member of this column//OR a new column 
				float widthFactor = Math.min(data.getHeight(), next.getContext().getHeight());
				float vDist = (data.getY()-(next.getY()+next.getHeight())+0.5f)/widthFactor;
				float hFactor = Math.min(data.getMargin(false), next.getContext().edgeSize(true));
				float hDist = (next.getX()-(data.getX()+data.getWidth()) + 0.5f)/hFactor;
				
				// Without alignment bit 2 a new column is never started here; the element joins
				// next or gets its own group.
				if ( (lineAlignment & 2) == 0 ||
					!((hDist <= 0 && data.getWidth()/next.getWidth() <= 0.6 && vDist >= 1)
					|| vDist >= 2
					|| vDist >= 1 && hDist >= 5
					|| vDist >= 0.25 && hDist >= 8 && hasOnlySingles())
					){
					if (hDist >= 5){
						//insert to the next group
						blocks.insert(loc, new ColumnGroup(data));
					}else{
						next.add(data);
					}//if
				}else{
					Column prev2 = new Column(data.getY(), data.getHeight());
					prev2.place(data, getY()+getHeight(), rightMargin);
					
					return prev2;
				}//if
			}else{
				if (getY()+getHeight() <= data.getY() && data.getY()+data.getHeight() <= rightMargin){
					Column prev2 = new Column(data.getY(), data.getHeight());
					prev2.place(data, leftMargin, rightMargin);
					
					return prev2;
				}else{
					next.tryAdd(data);
					
					return null;
				}//if
			}//if
		}else if (prev.getX()+prev.getWidth() < data.getX()){//Right of the previous block
			if (data.getX()+data.getWidth() < next.getX()){//A new group in the center
				//We predict if the distance is larger than the given tab size, 
				//then this is a new group
				float widthFactor1 = Math.min(data.getMargin(true), prev.getContext().edgeSize(false)); 
				float hDist1 = (data.getX()-(prev.getX()+prev.getWidth()) + 0.5f)/widthFactor1;
				float widthFactor2 = Math.min(data.getMargin(false), next.getContext().edgeSize(true)); 
				float hDist2 = (next.getX()-(data.getX()+data.getWidth()) + 0.5f)/widthFactor2;
				// A new group is made only when both side gaps are at least 5 units; otherwise the
				// element joins the nearer neighbour.
				if (!(hDist1 >= 5 && hDist2 >= 5)){
					//If smaller than 5, then join to the nearer group
					if (hDist1 < hDist2){
						prev.add(data);
					}else{//To the next group
						next.add(data);
					}//if
				}else{
					blocks.insert(loc, new ColumnGroup(data));
				}//if
			}else{//if
				next.add(data);
			}//if
		}else if (data.getX()+data.getWidth() < next.getX()){//Overlaps the previous block
			if (!prev.isSplittable()){
				prev.tryAdd(data);
				
				return null;
			}//if
			float widthFactor = Math.min(data.getHeight(), prev.getContext().getHeight());
			float dist = (data.getY()-(prev.getY()+prev.getHeight()) + 0.5f)/widthFactor;
			
			// The negated form also joins prev when dist is NaN, e.g. when widthFactor is zero.
			if (!(dist >= 2)){//Join to prev
				prev.add(data);
			}else{
				final MultiBlock multiBlock;
				if (prev instanceof ColumnGroup){//Create a new MultiBlock
					multiBlock = new MultiBlock((ColumnGroup)prev);
					// prev sits at loc-1, so the wrapping MultiBlock replaces it in place and the
					// block order is kept.
					blocks.set(loc-1, multiBlock);
				}else{
					multiBlock = (MultiBlock)prev;
				}//if
				
				multiBlock.pushNode(new ColumnGroup(data));
			}//if
		}else{
			if (getY()+getHeight() <= data.getY() && data.getY()+data.getHeight() <= rightMargin){
				Column prev2 = new Column(data.getY(), data.getHeight());
				prev2.place(data, leftMargin, rightMargin);
				
				return prev2;
			}else if (isSplittable()){
				//Splitting, only for the standalone block
				int p = loc-1;
				//Scan the first block preceding this item ...
				while (p > 0 && !(((Block)blocks.get(p-1)).getX() <= data.getX()))
				{
					p--;
				}//while
	
				float hPos = ((Block)blocks.get(p)).getX();
				float width = (next.getX()+next.getWidth()) - hPos;
	
				Column splitted = new Column(getY(), getHeight());
				// Copies the blocks from p through loc inclusive, which is loc-p+1 blocks.
				splitted.blocks.appendRange(blocks, p, loc-p+1);
	
				// Removes from the highest index down so the lower indices stay valid during
				// removal.
				for (int i = loc; i >= p; i--)
				{
					Block a = (Block)blocks.get(i);
					a.setSplittable(false);
					blocks.remove(i);
				}//for
				// The moved blocks and the new column are marked unsplittable so later placements
				// cannot split them again.
				splitted.splittable = false;
				ColumnGroup grp = new ColumnGroup(splitted, hPos, width);
				blocks.insert(p, grp);
				grp.add(data);
			}else{
				prev.tryAdd(data);
			}//if
		}//if
		if (lineAlignment != 0 && isSplittable()) {
			adjustTo(lineAlignment, data);

			int pageBackSteps = 0;
		}//if
		return null;
	}//place

	public void appendText(CharStringBuilder buf, TextFormat format)
	{
		Block.writeAll(blocks, buf, format);
	}//appendText

	/**
	* Check if there is only single lines but no multi-line groups
	**/
	protected boolean hasOnlySingles(){
		// Zero or one block always counts as singles.
		if (blocks.size() <= 1){
			return true;
		}//if

		for (int i=0;i<blocks.size();i++){
			Block block = (Block)blocks.get(i);
			if (block instanceof ColumnGroup){
				if (((ColumnGroup)block).lines.size() > 1){
					return false;
				}//if
			}else{
				return false;
			}//if
		}//for
		return true;
	}//hasOnlySingles

	protected void mergeFrom(Column other) throws SQLException{
		// Every block is cast to ColumnGroup; a MultiBlock in either column throws
		// ClassCastException. The first block must exist.
		ColumnGroup mine = (ColumnGroup)blocks.get(0);
		if (blocks.size() > 1){
			for (int i=1;i<blocks.size();i++){
				mine.absorb((ColumnGroup)blocks.get(i));
			}//for
		}//if
		
		for (int i=0;i<other.blocks.size();i++){
			mine.absorb((ColumnGroup)other.blocks.get(i));
		}//for
	}//mergeFrom
}//Column
