/*
 * Holds a graph as two index-addressed lists. Each point is a FloatPairKey with its data and two
 * float coordinates, and each edge records its endpoints by index. Methods taking point objects
 * resolve them with points.indexOf and give up, doing nothing or returning null, when either is
 * missing. Subclasses compute values and routes over the resolved indices.
 */
package com.valsalia.util;

import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;

/**
 * <p>Title: 图的实现</p>
 * 点和边都以下标访问，具体的取值和路径计算由子类实现。
 */
public abstract class Graph {
    /**图中的点以下标访问，包括多次加入的情况*/
    protected ObjectList points = new ObjectList();
    /**图中的边也以下标访问，包括多次加入的情况*/
    protected ObjectList edges = new ObjectList();

    /**
     *
     * @param pointData 点数据
     * @param ratio 该点的横向坐标值
     * @param offset 该点的纵向坐标值
     */
    public void addPoint(Object pointData, float ratio, float offset) {
        // Duplicates are not merged, so the new point's index is always the list size before the
        // call.
        points.add(new FloatPairKey(pointData, ratio, offset));
    }

    /**
     * 按下标得到点
     */
    protected FloatPairKey getPoint(int pointIndex) {
        return ((FloatPairKey) points.get(pointIndex));
    }

    /**
     *根据横纵坐标找到点对象，找不到时返回null
     */
    public FloatPairKey findPoint(float ratio, float offset) {
        FloatPairKey aPoint;
        for (int i = 0; i < points.size(); i++) {
            aPoint = (FloatPairKey) points.get(i);
            // Coordinates are compared with exact float equality, and the first matching point
            // wins.
            if( (aPoint.ratio==ratio) &&(aPoint.offset ==offset)) {
                return aPoint;
            }
        }
        return null;
    }

    public void addEdge(Object data, Object fromPoint, Object toPoint, boolean directed) {
        int i1= points.indexOf(fromPoint);
        if( i1 <0) {
            return;
        }
        int i2 = points.indexOf(toPoint);
        if( i2 <0) {
            return;
        }
        addEdge(data,i1,i2,directed);
    }
    public void addEdge(Object data, int fromPointIndex, int toPointIndex, boolean directed) {
        FloatPairKey fromPoint = getPoint(fromPointIndex);
        FloatPairKey toPoint = getPoint(toPointIndex);
        // 边长取两点间的欧氏距离
        float length = (fromPoint.ratio - toPoint.ratio) * (fromPoint.ratio - toPoint.ratio) +
                (fromPoint.offset - toPoint.offset) * (fromPoint.offset - toPoint.offset);
        // For points (0,0) and (3,4) the squared sum is 25, stored as length 5.
        edges.add(new Edge(data,fromPointIndex, toPointIndex, (float) Math.sqrt(length),  directed));

    }

    /**
     * 按下标得到边
     */
    protected Edge getEdge(int edgeIndex) {
        return ((Edge) edges.get(edgeIndex));
    }

    public Edge findEdge(int fromPoint, int toPoint) {
        Edge aEdge;
        for (int i = 0; i < edges.size(); i++) {
            aEdge = (Edge) edges.get(i);
            if( (aEdge.from==fromPoint) &&(aEdge.to ==toPoint)) {
                return aEdge;
            }
            // An undirected edge also matches with its endpoints swapped; a directed edge matches
            // only in its stored from/to order. The first hit in insertion order is returned.
            if( (!aEdge.directed)&&(aEdge.to==fromPoint) &&(aEdge.from ==toPoint)) {
                return aEdge;
            }
        }
        return null;
    }

    public FlagSet getValue(Object fromPoint, Object toPoint) {
        int i1= points.indexOf(fromPoint);
        if( i1 <0) {
            return null;
        }
        int i2 = points.indexOf(toPoint);
        if( i2 <0) {
            return null;
        }
        // Delegates to the subclass only once both indices exist.
        return computeValue(i1,i2);
    }

    public abstract  FlagSet computeValue(int fromPointIndex,int toPointIndex) ;

    public PathSet findRoute(Object fromPoint, Object toPoint) {
        int i1= points.indexOf(fromPoint);
        if( i1 <0) {
            return null;
        }
        int i2 = points.indexOf(toPoint);
        if( i2 <0) {
            return null;
        }
        return computeRoute(i1,i2);
    }

    public abstract  PathSet computeRoute(int fromPointIndex,int toPointIndex) ;
}
