/*
 * Edge of a Graph, naming its endpoints by index in the point list. Its length is stored as given,
 * and Graph.addEdge passes the Euclidean distance.
 */
package com.valsalia.util;

/**
 * <p>Title: 图的边</p>
 * 由点构成的边
 */
public class Edge {
	/**边的数据*/
	protected Object data;
	/**起点的下标*/
	protected int from;
	/**终点的下标*/
	protected int to;
	/**该边的长度*/
	protected float length;

	/**是否是有向边*/
	protected boolean directed;


	/**
	 * 边的数据
	 * @return Object
	 */
	public Object getData() {
		return data;
	}

	protected Edge(Object data ,int from, int to, float length, boolean directed) {
		this.data = data;
        this.from = from;
        this.to = to;
        this.length = length;
        this.directed = directed;
	}
}
