/*
 * A block spanning several column groups. Its bounds start from the first group, and each pushed
 * group and each add to the last node is folded in through alignEdge. add, tryAdd and getContext
 * all work on the last node, while appendText writes every node.
 */
package com.valsalia.pdf.layout;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public class MultiBlock extends Block
{
	ObjectList nodes = new ObjectList();
	
	public MultiBlock(ColumnGroup group)
	{
		super(group.getX(), group.getY(), group.getWidth(), group.getHeight());
		nodes.add(group);
	}
	
	public void pushNode(ColumnGroup group)
	{
		nodes.add(group);
		alignEdge(edgeFlagsOf(group), group);
	}
	
	@Override
	public void appendText(CharStringBuilder buffer, TextFormat format)
	{
		writeAll(nodes, buffer, format);
	}
	
	@Override
	public void add(TextElement element)
		throws SQLException
	{
		// The list is never empty because the constructor adds the first group.
		Block lastNode = (Block) nodes.get(nodes.size() - 1);
		lastNode.add(element);
		alignEdge(edgeFlagsOf(lastNode), lastNode);
	}

	@Override
	public void tryAdd(TextElement element)
		throws SQLException
	{
		((Block) nodes.get(nodes.size() - 1)).tryAdd(element);
	}

	@Override
	public Line getContext()
	{
		return ((Block) nodes.get(nodes.size() - 1)).getContext();
	}
}
