/*
 * Depth-first search over the points and edges of the Graph superclass, where a node is its index
 * in points. A path is a FlagSet that starts with the source. expandNode lists the nodes not yet
 * on the path that an edge joins to its last node, following undirected edges both ways, so no
 * path revisits a node. computeValue returns the first path found that reaches the target, or
 * null, and computeRoute records every such path in a PathSet.
 */
package com.valsalia.util;

import com.valsalia.global.FlagSet;

/**
 * 寻路算法
 */
public class PathFinder
    extends Graph {

  /**
   * 寻路
   *
   * @param from int
   * @param to int
   */
  @Override
  public FlagSet computeValue(int from, int to) {
    FlagSet fs = new FlagSet();
    fs.add(from);
    return extendPath(fs, to);
  }

  /**
   * 展开路径直到找到目标
   *
   * @param path FlagSet
   * @param to int
   * @return FlagSet
   */
  private FlagSet extendPath(FlagSet path, int to) {
    FlagSet tmp = null;
    FlagSet ret = null;
    int e = path.get(path.size() - 1);
    // Target reached; a search from a node to itself returns the one-node path.
    if (to == e) {
      return path;
    }
    else {
      if ( (tmp = expandNode(path)) != null) {
        for (int j = 0; j < tmp.size(); j++) {
          ret = new FlagSet();
          // Each branch extends its own copy, so sibling branches never see each other's nodes.
          ret.addAll(path);
          ret.add(tmp.get(j));
          FlagSet tmp1 = extendPath(ret,to);
          if (tmp1 != null) {
            if (tmp1.get(tmp1.size()-1)== to){
              return tmp1;
            }
          }
        }
      }
    }
    // Null when no neighbour leads to the target.
    return null;
  }

  /**
   * 展开图
   *
   * @param path FlagSet
   * @return FlagSet
   */
  protected FlagSet expandNode(FlagSet path) {
    FlagSet ret = new FlagSet();
    int tailNode = path.get(path.size() - 1);
    for (int n = 0; n < points.size(); n++) {
      boolean expandable = true;
      for (int m = 0; m < path.size(); m++) {
        // Nodes already on the path are skipped, which keeps paths simple and bounds the
        // recursion.
        if (n == path.get(m)) {
          expandable = false;
          break;
        }
      }
      if (expandable) {
        boolean connected = false;
        for (int mm = 0; mm < edges.size(); mm++) {
          Edge eg = getEdge(mm);
          if ( (eg.from == tailNode) && (eg.to == n)) {
            connected = true;
            break;
          }
          else if ( (!eg.directed) && (eg.to == tailNode) && (eg.from == n)) {
            connected = true;
            break;
          }
        }
        if (connected) {
          ret.add(n);
        }
      }
    }
    // Null rather than an empty set; both callers test for null.
    if(ret.size()==0){
    	  return null ;
    }
    else{
    		return ret ;
    }
  }

  /**
   * 寻找所有可能的路径
   *
   * @param from int
   * @param to int
   */
  @Override
  public PathSet computeRoute(int from, int to) {
    PathSet ret = new PathSet(5);
    FlagSet c = new FlagSet();
    c.add(from);
    collectPaths(ret, c, to);
    return ret;
  }

  /**
   * 展开路径到最底层
   *
   * @param ret PathSet
   * @param path FlagSet
   * @param to int
   */
  private void collectPaths(PathSet ret, FlagSet path, int to) {
    FlagSet tmp = null;
    FlagSet e = null;
    int t1 = path.get(path.size() - 1);
    if (to == t1) {
      // A path stops at the target; the search does not go past it.
      ret.addRow(path.toArray());
      return;
    }
    else {
      if ( (tmp = expandNode(path)) != null) {
        for (int j = 0; j < tmp.size(); j++) {
          e = new FlagSet();
          e.addAll(path);
          e.add(tmp.get(j));
          collectPaths(ret, e, to);
        }
      }
    }
  }

}
