/*
 * Holds a page's text as rows of TextElements and derives a layout from them on demand. addEntry
 * and addRow file each element into the Line found by a sorted search of pages, creating a Line
 * when none matches. fillText later rewrites the character text of one row. The getters for
 * blocks, cells, boxes and groups all call analyze, which runs once while analyzed stays set: it
 * merges lines, keeps visible word boxes, segments them into blocks and uses Cell.split to cut the
 * page into cells and column groups. write prints either the rows directly or the analysed groups.
 */
package com.valsalia.pdf.layout;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.json.JsonArray;
import com.valsalia.json.JsonObject;
import com.valsalia.pdf.CommandBuffer;
import com.valsalia.pdf.ContentStream;
import com.valsalia.pdf.PageImage;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfObjects;
import com.valsalia.pdf.page.Bead;
import com.valsalia.pdf.page.PageObject;
import com.valsalia.pdf.page.PdfRectangle;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

/** 页面文本布局 */
public class PageLayout extends Region {
	/** PageImage对页面的弱引用 */
	private WeakReference pageRef;
	/** Line对象列表 */
	private ObjectList pages = new ObjectList();
	/** 文本索引命令缓冲 */
	private CommandBuffer textIndex = new CommandBuffer();
	/** 图片索引内容流 */
	private ContentStream imageIndex = new ContentStream();
	/** 标示是否解析 */
	public boolean analyzed;

	/** 文本Block列表 */
	private ObjectList blocks = new ObjectList();
	/** 列表中Cell列表 */
	private ObjectList cells = new ObjectList();
	/** 文本Region列表 */
	private ObjectList boxes = new ObjectList();
	/** 文本ColumnGroup列表 */
	private ObjectList groups = new ObjectList();

	/**
	 * 构造函数
	 * 
	 * @param ref
	 *            PageImage对页面的弱引用
	 */
	public PageLayout(PageImage ref, float x, float y, float w, float h) {
		super(x, y, w, h);
		// A weak reference, so this layout does not keep the PageImage reachable; hasPage reports
		// whether it is still alive.
		pageRef = new WeakReference(ref);
	}

	/**
	 * 页面引用是否仍然有效
	 * 
	 * @return true or false
	 */
	public boolean hasPage() {
		return pageRef.get() != null;
	}

	/**
	 * 空页面
	 */
	public void clearPage() {
		// A reference to null makes hasPage return false from now on.
		pageRef = new WeakReference(null);
	}

	/**
	 * 得到Line成员数目
	 * 
	 * @return int - 成员数目
	 */
	public int getItemCount() {
		return pages.size();
	}

	/**
	 * 仅仅清除条目数组
	 */
	public void clearItems() {
		// Only the rows go; blocks, cells, boxes, groups and the analyzed flag stay as they are.
		pages.clear();
	}

	/**
	 * 得到条目
	 * 
	 * @param index
	 *            - 下标
	 * @return Line - 目标条目
	 */
	public Line getItem(int index) {
		return (Line) pages.get(index);
	}

	/**
	 * 得到文本索引命令缓冲
	 * 
	 * @return 文本索引命令缓冲
	 */
	public CommandBuffer getTextIndex() {
		return textIndex;
	}

	/**
	 * 得到图片索引内容流
	 * 
	 * @return 图片索引内容流
	 */
	public ContentStream getImageIndex() {
		return imageIndex;
	}

	/**
	 * 将Line中的文本元素加入到PageLayout中
	 * 
	 * @param r
	 *            Line
	 * @throws SQLException
	 */
	public void addRow(Line r) throws SQLException {
		for (int i = 0; i < r.wordCount(); ++i)
			addEntry(r.wordAt(i));
	}

	/**
	 * 通过y轴坐标值得到pages中的Line的索引
	 * 
	 * @param y
	 *            float - y轴坐标值
	 * @return int - 目标Line的索引
	 * @throws SQLException
	 */
	public int findRowIndex(float y) throws SQLException {
		// The Float key is located by the list's sort order; a negative result means no row
		// matched.
		return pages.indexOfSorted(new Float(y), null);
	}

	/**
	 * addEntry
	 * 
	 * @param o
	 *            TextElement
	 * @throws SQLException
	 */
	public void addEntry(TextElement o) throws SQLException {
		int index = pages.indexOfSorted(o, null);
		if (index >= 0)
			((Line) pages.get(index)).add(o);
		else {
			// A negative index encodes the insertion point as -1-index, e.g. -3 means insert at 2,
			// which keeps pages sorted.
			index = -1 - index;
			Line row = new Line(o);
			pages.insert(index, row);
		}
	}

	/**
	 * 按y轴坐标值从pages中取出并移除条目
	 * 
	 * @param y
	 *            float - 条目对应的y轴坐标值
	 * @return Line
	 * @throws SQLException
	 */
	public Line findRow(float y) throws SQLException {
		int index = findRowIndex(y);
		// The matched row is removed from pages; null when no row matches y.
		return (index >= 0) ? (Line) pages.remove(index) : null;
	}

	/**
	 * Returns the first JsonObject whose numeric x and y equal t's. Objects with a different
	 * numeric x, or the same x and a different numeric y, are skipped and kept. With rm set,
	 * entries that are not objects, lack a numeric x, or match x without a numeric y are removed,
	 * and i steps back so the next entry is not skipped. A matched object stays in the array.
	 */
	private final static JsonObject findMatchingObject(JsonArray a, Char t,
			boolean rm) {
		for (int i = 0; i < a.size(); ++i) {
			boolean bk = true;
			Object o = a.getItem(i);
			if (o instanceof JsonObject) {
				JsonObject cand = (JsonObject) o;
				Object num;
				if ((num = cand.getValue("x", true)) instanceof Number) {
					if (t.getX() != ((Number) num).floatValue())
						continue;
					if ((num = cand.getValue("y", true)) instanceof Number) {
						if (t.getY() != ((Number) num).floatValue())
							continue;
						// match!
						return cand;
					}
				}
			}
			// 缺少坐标的条目被移除
			if (bk && rm) {
				a.removeItem(i);
				--i;
			}
		}
		return null;
	}

	/**
	 * 将文本填入
	 * 
	 * @param y
	 *            - 文本的y轴坐标值
	 * @param txt
	 *            - JsonArray 或 String
	 * @param defTF
	 *            - String
	 * @return Line - 符合条件的目标文本.
	 * @throws SQLException
	 */
	public Line fillText(float y, Object txt, String defTF)
			throws SQLException {
		// Returns null when no row matches y.
		int idx = findRowIndex(y);
		Line ln = null;
		if (idx >= 0) {
			ln = (Line) pages.get(idx);
			if (txt instanceof JsonArray) {
				JsonArray a = (JsonArray) txt;
				// 按坐标为每个字符匹配文本
				ObjectList items = ln.collectItems(1);
				for (int i = 0; i < items.size(); ++i) {
					Char t = (Char) items.get(i);
					JsonObject jso = findMatchingObject(a, t, true);
					// Once the array is empty the call returns null, though characters before this
					// one were already updated.
					if (a.size() == 0) // no more matches
						return null;
					String tx;
					if (jso != null)
						tx = TypeConverter.toStr(jso.getValue("text", true),
								defTF);
					else
						tx = "";
					t.setText(tx);
				}
			} else {
				String str = (String) txt;
				// With an empty string the loop below never runs, so every character is blanked.
				if (str.length() == 0) {
					ln.dropWord(1);
				}
				// 把文本依次分配给各个字符
				ObjectList entries = ln.collectItems(1);
				int pos = 0;
				int pace;
				// Matches each character's current text in str from pos. E.g. texts a, b, c and
				// str "axbc": a is found at 0, pos 1; b is found at 2, so it becomes "xb" and pos
				// 3; c is last and takes "c".
				OuterLoop: for (pace = 0; pace < entries.size()
						&& pos < str.length(); ++pace) {
					Char entry = (Char) entries.get(pace);
					// The last character takes whatever remains.
					if (pace == entries.size() - 1) {
						entry.setText(str.substring(pos));
						continue;
					}
					int idx1 = str.indexOf(entry.getText(), pos);
					if (idx1 != pos || entry.getText().length() <= 0) {

						// Text not found (indexOf gave -1) or empty: the next character whose text
						// appears after pos marks the end of this one's share; if none does, this
						// one takes the rest of str.
						if (idx1 <= pos) {
							int nextValid = pace + 1;
							while (nextValid < entries.size()) {
								idx1 = str.indexOf(((Char) entries
										.get(nextValid)).getText(),
										pos);
								if (idx1 > pos) {
									entry.setText(str.substring(pos, idx1));
									pos += entry.getText().length();
									continue OuterLoop;
								}
								if (nextValid == entries.size() - 1) {
									entry.setText(str.substring(pos));
									pos = str.length();
									continue OuterLoop;
								}
								++nextValid;
							}
							continue;
						}
						// Found further on: this character takes the skipped text plus its own
						// match.
						entry.setText(str.substring(pos, idx1
								+ entry.getText().length()));
						pos = idx1 + entry.getText().length();
					} else
						pos += entry.getText().length();
				}
				// Characters left once str is used up are blanked.
				while (pace < entries.size())
					((Char) entries.get(pace++)).setText("");
			}
		}
		return ln;
	}

	/**
	 * 得到blocks
	 * 
	 * @return ObjectList - 文本Block列表
	 * @throws SQLException
	 */
	public ObjectList getBlocks() throws SQLException {
		// Each getter runs analyze first, so the list returned is analyze's output.
		analyze();
		return blocks;
	}

	/**
	 * 得到cells
	 * 
	 * @return ObjectList - Cell列表
	 * @throws SQLException
	 */
	public ObjectList getCells() throws SQLException {
		analyze();
		return cells;
	}

	/**
	 * 得到boxes
	 * 
	 * @return ObjectList - 文本Region列表
	 * @throws SQLException
	 */
	public ObjectList getBoxes() throws SQLException {
		analyze();
		return boxes;
	}

	/**
	 * 得到groups
	 * 
	 * @return ObjectList - ColumnGroup列表
	 * @throws SQLException
	 */
	public ObjectList getGroups() throws SQLException {
		analyze();
		return groups;
	}

	/**
	 * 进行逻辑分析文本
	 * 
	 * @throws SQLException
	 */
	public void analyze() throws SQLException {
		// Later calls do nothing while analyzed stays true.
		if (!analyzed) {
			boxes.clear();
			groups.clear();
			Block.mergeLines(pages);

			for (int pace = 0; pace < pages.size(); ++pace) {
				Object pr = pages.get(pace);
				Line dryLine = ((Line) pr);
				for (int k = 0; k < dryLine.wordCount(); ++k) {
					Region sbox = dryLine.wordAt(k);
					// Boxes wholly outside 0..width by 0..height are left out; touching an edge
					// counts as outside.
					if (sbox.getX() >= getWidth()
							|| sbox.getX() + sbox.getWidth() <= 0
							|| sbox.getY() >= getHeight()
							|| sbox.getY() + sbox.getHeight() <= 0)
						// clipped invisible
						continue;
					boxes.add(sbox);
				}
			}

			// 切分文本块
			blocks = TextLine.segment(this, boxes, pages);

			// identification of cells
			ObjectList initStray = new ObjectList();
			// At most the first six blocks act as obstacles for the page split; e.g. 20 blocks
			// give 6, 3 blocks give 3.
			int goLines = blocks.size() > 6 ? 6 : blocks.size();
			initStray.appendRange(blocks, 0, goLines);
			cells = Cell.split(this, initStray, boxes);

			// The next blocks, at most twelve, split each cell again; with 20 blocks those are
			// blocks 6 to 17.
			if (blocks.size() > goLines) {
				int topN = blocks.size() - goLines > 12 ? 12 : blocks.size()
						- goLines;
				ObjectList topLines = new ObjectList();
				topLines.appendRange(blocks, goLines, topN);
				for (int i = 0; i < cells.size(); ++i) {
					Cell cell = (Cell) cells.get(i);
					// pickInside gives null when none of those blocks lies inside the cell,
					// sending it to the else branch.
					ObjectList goingBottoms = Cell.pickInside(cell, topLines);
					ObjectList litCells;
					// Only a split into two or more sub-cells gives one group per sub-cell;
					// otherwise the whole cell is one group.
					if (goingBottoms != null
							&& (litCells = Cell.split(cell, goingBottoms,
									cell.items)).size() > 1) {
						// identification of column groups
						for (int j = 0; j < litCells.size(); ++j) {
							Cell c = (Cell) litCells.get(j);
							groups.add(ColumnGroup.merge(c.items));
						}
					} else {
						// 未再切分,整个单元格作为一组
						groups.add(ColumnGroup.merge(cell.items));
					}
				}
			} else {
				// With six blocks or fewer each cell becomes one group.
				for (int i = 0; i < cells.size(); ++i) {
					Cell cell = (Cell) cells.get(i);
					groups.add(ColumnGroup.merge(cell.items));
				}
			}
			analyzed = true;
		}
	}

	public void write(CharStringBuilder w, TextFormat tft, boolean perLine)
			throws SQLException {
		// Row-by-row output reads pages directly and does not run analyze.
		if (perLine)
			Block.writeBlocks(this, pages, w, tft);
		else {
			analyze();
			Block.writeAll(groups, w, tft);
		}
	}

	/**
	 * 文本处理
	 * 
	 * @param page
	 *            PageObject 需要处理的页面
	 * @throws SQLException
	 */
	public void loadFromPage(PageObject page) throws SQLException {
		collectPageBoxes(page);
	}

	/**
	 * 收集页面中各Bead的矩形,并转换为翻转坐标
	 * 
	 * @param page
	 *            目标PDf页面
	 * @return 矩形列表
	 * @throws SQLException
	 */
	private static ObjectList collectPageBoxes(PageObject page)
			throws SQLException {
		ObjectList beads = page.getBeads();
		ObjectList items = new ObjectList();
		for (int i = 0; i < beads.size(); ++i) {
			Bead item = (Bead) beads.get(i);
			if (item != null) {
				PdfRectangle r = item.getRect();
				PdfRectangle mediaBox = page.getMediaBox();
				// convert to flipped style
				float y = mediaBox.getTop() - r.getBottom();
				// The y edges are mirrored against the media box top: top 792 with bottom 100, top
				// 150 gives bottom 642, top 692. Null beads are skipped.
				r.setBottom(mediaBox.getTop() - r.getTop());
				r.setTop(y);
				PdfArray ca = PdfObjects
						.getArray(PdfObjects.getInheritedEntry(page.getDictionary(),
								"CropBox"));
				PdfRectangle cropBox;
				if (ca == null)
					cropBox = mediaBox;
				else {
					cropBox = PdfRectangle.fromArray(ca);
					cropBox.setLeft(Math.max(mediaBox.getLeft(), cropBox
							.getLeft()));
					cropBox.setBottom(Math.max(mediaBox.getBottom(), cropBox
							.getBottom()));
					cropBox.setRight(Math.min(mediaBox.getRight(), cropBox
							.getRight()));
					cropBox.setTop(Math.min(mediaBox.getTop(), cropBox
							.getTop()));
				}
				items.add(r);
			}
		}
		return items;
	}
}
