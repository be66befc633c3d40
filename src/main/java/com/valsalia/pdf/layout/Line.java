package com.valsalia.pdf.layout;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.CloneInterface;
import com.valsalia.global.ObjectList;
import com.valsalia.json.JsonObject;
import com.valsalia.pdf.cache.PdfSyntax;

import java.sql.SQLException;

/**
* A line of text elements, with a following line for elements that do not fit.
**/
public class Line extends Span implements Layoutable, CloneInterface, Comparable
{
	public static float wideTolerance = 0.4f;
	public static float tolerance = 0.28f; 
	private ObjectList/*<TextElement>*/ words;
	private Char lastChar;
	private Line next;
	private static final String xKey = "x";
	private static final String yKey = "y";
	private static final String textKey = "text";
	public static final int MODE_PLAIN = 1;
	public static final int MODE_JSON = 2;
	public int compareTo(Object o){
		if (o instanceof Span){
			// Visible text elements get the wider tolerance, 0.4 of the smaller height instead of
			// 0.28.
			float useTolerance = tolerance;
			if (o instanceof TextElement){
				if (((TextElement)o).isVisible(true)){
					useTolerance = wideTolerance;
				}//if
			}//if
			int value = compareHorizontal(this, (Span)o, useTolerance); //Fast test if the element is lower or higher than this line
			if (value != 0){
				// An element outside the vertical band still belongs to the line if it lies on the
				// slope through the first and last words.
				if (isAlignedWith((Span)o, useTolerance)){
					return 0;
				}//if
			}//if
			return value;
		}else if (o instanceof Number){
			float f = ((Number)o).floatValue();
			int result = PdfSyntax.compareFloat(getY(), f);
			// The sign is inverted so the line sorts against a plain number in reverse y order.
			return result == 0 ? 0 : -result;
		}//if
		return 1;
	}//compareTo

	private static int compareHorizontal(Span a, Span b, float hViewTolerance){
		float v = Math.min(a.getHeight(), b.getHeight())*hViewTolerance;
		// Same row when the tops or centres differ by at most v, or when one box contains the
		// other vertically; e.g. heights 10 and 12 with tolerance 0.28 give v 2.8.
		if (Math.abs(a.getY()-b.getY()) <= v || Math.abs((a.getY()+a.getHeight()/2)-(b.getY()+b.getHeight()/2)) <= v
				|| a.getY() >= b.getY() && a.getY()+a.getHeight() <= b.getY()+b.getHeight()
				|| a.getY() <= b.getY() && a.getY()+a.getHeight() >= b.getY()+b.getHeight()){
			return 0;
		}//if
		// A non-zero result only says above or below; it is not symmetric when heights differ.
		return a.getY()-b.getY() < v ? 1:-1;
	}//compareHorizontal

	private boolean isAlignedWith(Span other, float hViewTolerance){
		if (other instanceof TextElement && wordCount() > 1){//Need to check if alignment
			float dist = getHeight()*0.4f;
			TextElement lastWord = lastWord();
			// The element must start at or right of the last word's end, allowing an overlap under
			// 0.4 of the line height.
			if (((TextElement)other).getX()-(lastWord.getX()+lastWord.getWidth())>-dist){//A spacing occurred, (new words or new items)
				TextElement firstWord = wordAt(0);
				float alen = lastWord.getX()-firstWord.getX();
				// Skips the slope test when the first and last words start within 0.001 of each
				// other, to avoid dividing by almost zero.
				if ((int)(alen*1000)!=0){
					//Check if the element lies on the line through the first and the last word
					float a = (lastWord.getY()-firstWord.getY())/alen;
					// Intercept of the line through (firstX, firstY) and (lastX, lastY), so testY
					// is where other would sit on that baseline.
					float b = (lastWord.getX()*firstWord.getY()-firstWord.getX()*lastWord.getY())/alen;
					float testY = a*((TextElement)other).getX()+b;
					return Math.abs(testY-other.getY())<=dist || compareHorizontal(lastWord, other, hViewTolerance) == 0;
				}//if
			}//if
		}//if
		return false;
	}//isAlignedWith

	public void removeWord(int i)
	{
		words.remove(i);
	}//removeWord

	protected void dropWord(int loc)
	{
		// Truncates the list, dropping the word at loc and every word after it.
		words.setSize(loc);
	}//dropWord

	public void updateBounds()
	{
		TextElement char_ = wordAt(0);
		// Takes the first word's vertical box; a line emptied by removeWord throws here.
		setHeight(char_.getHeight());
		setY(char_.getY());
	}//updateBounds

	public int wordCount(){
		return words.size();
	}//wordCount

	public TextElement wordAt(int index){
		return (TextElement)words.get(index);
	}//wordAt

	public TextElement lastWord(){
		return (TextElement)words.get(words.size()-1);
	}//lastWord

	/**
	* @param left true or false to choose from left side or right side
	* @return Used space at the edge of the first/last character
	**/
	public float edgeSize(boolean left){
		TextElement word = (TextElement)words.get(left ? 0 : words.size()-1);
		
		return word.getMargin(left);
	}//edgeSize
	
	public float averageHeight(){
		float size = 0;
		for (int i=0;i<wordCount();i++){
			size += wordAt(i).getWidth();
		}//for
		// Total word width divided by span width: a fill ratio near 1 for tight text and below 1
		// when there are gaps.
		return size / spanWidth();
	}//averageHeight
	
	public float spanWidth(){
		TextElement thisChar = (TextElement)words.get(words.size()-1);
		TextElement topLeftElement = (TextElement)words.get(0);
		return thisChar.getX()+thisChar.getWidth()-topLeftElement.getX();
	}//spanWidth

	public Line(TextElement char_){
		super(char_.getY(), char_.getHeight());
		words = new ObjectList();
		words.add(char_);
		if (char_ instanceof Char){
			lastChar = (Char)char_;
		}//if
	}//Line

	public Object clone(){
		Line result = null;
		try{
			result = (Line)super.clone();
			// The word list is copied; only MergedWord entries are deep-cloned, and other elements
			// stay shared with the original.
			result.words = new ObjectList(words.size());
			for (int i=0;i<words.size();i++){
				Object obj = words.get(i);
				if (obj instanceof MergedWord){
					obj = ((MergedWord)obj).clone();
				}//if
				result.words.add(obj);
			}//for
			if (next != null){
				result.next = (Line)next.clone();
			}//if
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}//try
		return result;
	}//clone

	public boolean equals(Object obj){
		if (this == obj) return true;
		if (obj instanceof Line){
			// Equality is by rendered text, so two lines at different positions but with the same
			// text are equal.
			obj = obj.toString();
		}//if
		if (obj instanceof String){
			return toString().equals(obj);
		}//if
		return false;
	}//equals

	public String toString()
	{
		CharStringBuilder buf = new CharStringBuilder();
		appendText(buf, null);
		return buf.toString();
	}//toString

	public void add(TextElement data) throws SQLException
	{
		for (int i = 0; i < data.getCharCount(); i++) addChar(data.getPart(i));
	}//add

	private void addChar(Char data) throws SQLException{
		if (data.mergeWith(lastChar)) {
			return;
		}//if
		int loc = words.indexOfSorted(data, null);
		if (loc >= 0){
			// A char that overlaps the line top by at least a third of its height, or the bottom
			// by at least two thirds, is treated as a super- or subscript of the word at loc.
			boolean toSub = data.getY() <= getY() && data.getY()+data.getHeight()*2/3 >= getY()
				|| (data.getY()+data.getHeight() > getY()+getHeight() && data.getY()+data.getHeight()/3 <= getY()+getHeight());
			if (toSub){
				TextElement item = (TextElement)words.get(loc);
				MergedWord named = MergedWord.merge(item, data);
				if (named != null){
					if (named != item){
						words.set(loc, named);
					}//if
					return;
				}//if
			}//if

			float maxHeightTolerance = getHeight()*tolerance;
			// Within a tolerance of 0.28 of the line height, a char of similar height may swap
			// with an odd-height word so that the odd one moves down to the next line.
			if (data.getHeight()-maxHeightTolerance < getHeight() && data.getHeight()+maxHeightTolerance > getHeight()){
				//The element has a similar height
				TextElement item = (TextElement)words.get(loc);
				boolean canContinue = false;
				if ((item instanceof MergedWord) || (item.getHeight()-maxHeightTolerance < getHeight() && (item.getHeight()+maxHeightTolerance > getHeight()))){
					canContinue = true;
				}//if
				if (!canContinue){
					words.set(loc, data);
					data = (Char)item;
				}//if
			}//if
			// A char at a position that is already taken always goes to the following line rather
			// than being dropped.
			addNext(data);
		}else{
			loc = -1-loc;
			MergedWord named = null;
			TextElement item;
			if (loc > 0){//Try the words in the front
				item = (TextElement)words.get(loc-1);
				named = MergedWord.merge(item, data);
				if (named != null){
					if (named != item){
						words.set(loc-1, named);
					}//if
				}//if
			}//if
			// Merging with the word before the gap takes priority; the word after is tried only if
			// that fails.
			if (named == null && loc < words.size()){//Try the words at back
				item = (TextElement)data;
				named = MergedWord.merge(item, (TextElement)words.get(loc));
				if (named != null){
					words.set(loc, named);
				}//if
			}//if

			if (named == null){
				words.insert(loc, data);
			}//if
			lastChar = data;
		}//if
	}//addChar

	public void addNext(TextElement data) throws SQLException{
		if (next == null){
			next = new Line(data);
		}else{
			next.add(data);
		}//if
	}//addNext

	public Line getContext()
	{
		return this;
	}//getContext

	public void appendText(CharStringBuilder buf, TextFormat format)
	{
		TextElement.renderAll(words, buf, format);
		// The following line is written inline, or on a new line when line breaks are kept.
		if (next != null){
			if (format != null && format.getKeepLineBreak()) buf.appendString(format.getLineEnding());
			next.appendText(buf, format);//Because the line can be separated
		}//if
	}//appendText
	
	public ObjectList collectItems(int outputMode){
		ObjectList result = new ObjectList();
		collectInto(outputMode, result, words);
		if (next != null){
			collectInto(outputMode, result, next.words);
		}//if
		
		return result;
	}//collectItems
	
	private static void collectInto(int outputMode, ObjectList result, ObjectList words){
		for (int i=0;i<words.size();i++){
			TextElement item = (TextElement)words.get(i);
			for (int j=0;j<item.getCharCount();j++){
				Char data = item.getPart(j);
				switch(outputMode){
					case MODE_JSON:
						JsonObject obj = new JsonObject(new ObjectList(3));
						obj.put(textKey, data.getText());
						obj.put(xKey, new Float(data.getX()));
						obj.put(yKey, new Float(data.getY()));
						result.add(obj);
					break;
					default:
						result.add(data);
				}//switch
			}//for
		}//for
	
	}//collectInto
	
	public Char findChar(Char keyData){
		Char result = findCharIn(words, keyData);
		if (result == null && next != null){
			result = findCharIn(next.words, keyData);
		}//if
		
		return result;
	}//findChar
	
	private static Char findCharIn(ObjectList list, Char keyData){
		for (int i=0;i<list.size();i++){
			TextElement item = (TextElement)list.get(i);
			for (int j=0;j<item.getCharCount();j++){
				Char data = item.getPart(j);
				if (data.getX() == keyData.getX() && data.getY() == keyData.getY()){
					// A lone char or a one-part word is removed as a whole; otherwise only that
					// part is taken out of the merged word.
					if ((item instanceof Char) || item.getCharCount() == 1){ 
						list.remove(i);
					}else{
						((MergedWord)item).removeChildAt(j);
					}//if
					return data;
				}//if
			}//for
		}//for
		
		return null;
	}//findCharIn
}//Line
