package com.valsalia.pdf.layout;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public class MultiBlock extends Block
{
	ObjectList nodes = new ObjectList();
	
	public MultiBlock(ColumnGroup group)
	{
		super(group.getLeft(), group.getTop(), group.getRight(), group.getBottom());
		nodes.add(group);
	}
	
	public void pushNode(ColumnGroup group)
	{
		nodes.add(group);
		layoutChild(indexFor(group), group);
	}
	
	@Override
	public void renderNodes(CharStringBuilder buffer, TextFormat format)
	{
		writeAll(nodes, buffer, format);
	}
	
	@Override
	public void add(TextElement element)
		throws SQLException
	{
		Block lastNode = (Block) nodes.get(nodes.size() - 1);
		lastNode.add(element);
		layoutChild(indexFor(lastNode), lastNode);
	}

	@Override
	public void tryAdd(TextElement element)
		throws SQLException
	{
		((Block) nodes.get(nodes.size() - 1)).tryAdd(element);
	}

	@Override
	public Line getLine()
	{
		return ((Block) nodes.get(nodes.size() - 1)).getLine();
	}
}
