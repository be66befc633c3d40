/*
 * An XML element whose content may still be filling in while callers read it. readyState stays
 * negative while the node is pending. updateState turns a parser position into a value relative to
 * baseOffset, and once that value is zero or above, accessors stop waiting. getValue and equals
 * wait with 1 ms sleeps until the node is ready. The child lookups instead scan whatever content
 * has arrived, re-polling a growing child list, and hand off to the inherited lookups once the
 * node is ready.
 */
package com.valsalia.xml.parse;

import com.valsalia.global.ColumnNameList;
import com.valsalia.global.ObjectList;
import com.valsalia.parser.ActionResult;
import com.valsalia.xml.QualifiedName;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Element whose content may still be filled in while it is pending.
 * Accessors wait or poll the growing content until the node is ready.
 */
public class DeferredNode extends XmlElement {
  transient DeferredNode parent;

  /**
   * Counts ancestors through parent links, so a root has depth 0 and a child of a root has depth
   * 1.
   */
  protected int getDepth() {
    int i=0;
    DeferredNode deferrednode=parent;
    while (deferrednode!=null) {
      deferrednode=deferrednode.parent;
      i++;
    }
    return i;
  }

  /**
   * Position where element content traversal started.
   */
  protected transient long baseOffset;
  /**
   * The constructor sets -1, which means pending. The field is volatile so that a write from the
   * thread filling the node is seen by readers polling isPending.
   */
  protected transient volatile int readyState=0;

  protected void updateState(ActionResult state) {
    // With baseOffset one below the start position, a node begun at 100 has baseOffset 99, and an
    // update at position 120 gives 21, which counts as ready. Only a position below 99 keeps the
    // value negative.
    readyState=(int)(state.startPos-baseOffset);
  }

  protected boolean isPending() {
    return readyState<0;
  }

  protected void waitWhilePending() {
    // An interrupt is caught and the loop continues, so this returns only once readyState becomes
    // zero or above.
    while (isPending()) {
      try {
        Thread.sleep(1);
      }
      catch (InterruptedException interruptedexception) {
      }
    }
  }

  protected DeferredNode(DeferredNode parent,QualifiedName qualifiedname,ActionResult state) {
    super(qualifiedname);
    this.parent=parent;
    // Because baseOffset is one below the start, an update at the start position itself gives 1,
    // not 0, and already ends the pending state.
    baseOffset=state.startPos-1;
    readyState=-1;
  }

  @Override
  public Object getValue() {
    waitWhilePending();
    return getContentValue();
  }

  @Override
  public boolean equals(Object o) {
    waitWhilePending();
    return super.equals(o);
  }

  private synchronized void saveState(ObjectOutputStream oos)
      throws IOException {
  }

  private synchronized void restoreState(ObjectInputStream ois)
      throws IOException, ClassNotFoundException {
    // Zero is not negative, so a node passed through this method counts as ready.
    readyState=0;
  }

  @Override
  public boolean isEmpty() {
    // While pending, content or attributes that have already arrived are enough to answer false
    // without waiting. Otherwise the inherited test decides from the current state.
    if (isPending() && (getContentValue()!=null||super.getAttributes()!=null)) {
      return false;
    }
    else {
      return super.isEmpty();
    }
  }

  /**
   * Search for immediately enclosed child node.
   */
  @Override
  public XmlElement findChildByPath(Object[] path, boolean caseSensitive, int pos) {
    if (isPending()) {
      // pos is the index of the step this node matched, so at the last step the node itself is the
      // answer. For example, a path of length 3 reaching pos 2 returns this node.
      if (path.length-1==pos) {
        return this;
      }
      // Content is either one child object or a ColumnNameList of children. A lone element that
      // fails the next step, or any other content, falls through to the inherited search.
      Object obj=getContentValue();
      if (obj instanceof XmlElement) {
        XmlElement child=(XmlElement)obj;
        if (XmlUtils.matchesNameTest(child,path[pos+1],caseSensitive)) {
          return child.findChildByPath(path,caseSensitive,pos+1);
        }
      }
      else
      if (obj instanceof ColumnNameList) {
        ColumnNameList children=(ColumnNameList)obj;
        // childIter persists across polls, so each child that has arrived is tested exactly once
        // while the list keeps growing.
        int childIter=0;
        while (isPending()) {
          while (childIter<children.size()) {
            obj=children.get(childIter++);
            if (obj instanceof XmlElement) {
              XmlElement child=(XmlElement)obj;
              if (XmlUtils.matchesNameTest(child,path[pos+1],caseSensitive)) {
                return child.findChildByPath(path,caseSensitive,pos+1);
              }
            }
          }
          if (isPending()) {
            try {
              Thread.sleep(1);
            }
            catch (InterruptedException interruptedexception) {
            }
          }
        }
        // This final sweep catches children appended between the last scan and the moment the node
        // became ready.
        while (childIter<children.size()) {
          obj=children.get(childIter++);
          if (obj instanceof XmlElement) {
            XmlElement child=(XmlElement)obj;
            if (XmlUtils.matchesNameTest(child,path[pos+1],caseSensitive)) {
              return child.findChildByPath(path,caseSensitive,pos+1);
            }
          }
        }
        // Once ready and scanned to the end, the answer is null without consulting the inherited
        // search.
        return null;
      }
    }
    return super.findChildByPath(path,caseSensitive,pos);
  }

  /**
   * Search for immediately enclosed child node.
   */
  @Override
  public XmlElement findChildByName(String s, boolean flag) {
    // Compares s with each child's getPrefix value, returning the first match. A single child and
    // a growing list are handled as in findChildByPath.
    if (isPending()) {
      Object obj=getContentValue();
      if (obj instanceof XmlElement) {
        XmlElement child=(XmlElement)obj;
        if (XmlUtils.stringsMatch(child.getPrefix(),s,flag)) {
          return child;
        }
      }
      else
      if (obj instanceof ColumnNameList) {
        ColumnNameList children=(ColumnNameList)obj;
        int childIter=0;
        while (isPending()) {
          while (childIter<children.size()) {
            obj=children.get(childIter++);
            if (obj instanceof XmlElement) {
              XmlElement child=(XmlElement)obj;
              if (XmlUtils.stringsMatch(child.getPrefix(),s,flag)) {
                return child;
              }
            }
          }
          if (isPending()) {
            try {
              Thread.sleep(1);
            }
            catch (InterruptedException interruptedexception) {
            }
          }
        }
        while (childIter<children.size()) {
          obj=children.get(childIter++);
          if (obj instanceof XmlElement) {
            XmlElement child=(XmlElement)obj;
            if (XmlUtils.stringsMatch(child.getPrefix(),s,flag)) {
              return child;
            }
          }
        }
        return null;
      }
    }
    return super.findChildByName(s,flag);
  }

  @Override
  public XmlElement findChildBetween(String s, String s1, boolean flag) {
    // Scans children in arrival order. It returns the first one whose prefix matches s, but
    // returns null as soon as a child matching s1 comes first. Both names are tested on each
    // child, with s checked before s1.
    if (isPending()) {
      Object obj=getContentValue();
      if (obj instanceof XmlElement) {
        XmlElement child=(XmlElement)obj;
        if (XmlUtils.stringsMatch(child.getPrefix(),s,flag)) {
          return child;
        }
        if (XmlUtils.stringsMatch(child.getPrefix(),s1,flag)) {
          return null;
        }
      }
      else
      if (obj instanceof ColumnNameList) {
        ColumnNameList children=(ColumnNameList)obj;
        int childIter=0;
        while (isPending()) {
          while (childIter<children.size()) {
            obj=children.get(childIter++);
            if (obj instanceof XmlElement) {
              XmlElement child=(XmlElement)obj;
              if (XmlUtils.stringsMatch(child.getPrefix(),s,flag)) {
                return child;
              }
              if (XmlUtils.stringsMatch(child.getPrefix(),s1,flag)) {
                return null;
              }
            }
          }
          if (isPending()) {
            try {
              Thread.sleep(1);
            }
            catch (InterruptedException interruptedexception) {
            }
          }
        }
        while (childIter<children.size()) {
          obj=children.get(childIter++);
          if (obj instanceof XmlElement) {
            XmlElement child=(XmlElement)obj;
            if (XmlUtils.stringsMatch(child.getPrefix(),s,flag)) {
              return child;
            }
            if (XmlUtils.stringsMatch(child.getPrefix(),s1,flag)) {
              return null;
            }
          }
        }
        return null;
      }
    }
    return super.findChildBetween(s,s1,flag);
  }

  /**
   * Search for all immediately enclosed child node.
   */
  @Override
  public ObjectList findChildrenByName(String name, boolean caseSensitive) {
    // While pending, only a child list is collected; any other content goes to the inherited
    // search. The result comes back only after the node is ready, so this call waits for the whole
    // element.
    if (isPending()) {
      Object obj=getContentValue();
      if (obj instanceof ColumnNameList) {
        ObjectList result=new ObjectList();
        ColumnNameList children=(ColumnNameList)obj;
        int childIter=0;
        while (isPending()) {
          while (childIter<children.size()) {
            obj=children.get(childIter++);
            if (obj instanceof XmlElement) {
              XmlElement child=(XmlElement)obj;
              if (XmlUtils.stringsMatch(child.getPrefix(),name,caseSensitive)) {
                result.add(child);
              }
            }
          }
          if (isPending()) {
            try {
              Thread.sleep(1);
            }
            catch (InterruptedException interruptedexception) {
            }
          }
        }
        while (childIter<children.size()) {
          obj=children.get(childIter++);
          if (obj instanceof XmlElement) {
            XmlElement child=(XmlElement)obj;
            if (XmlUtils.stringsMatch(child.getPrefix(),name,caseSensitive)) {
              result.add(child);
            }
          }
        }
        return result;
      }
    }
    return super.findChildrenByName(name,caseSensitive);
  }

  @Override
  public Object getChild(int index) {
    Object obj;
    // Polls while the content is a single non-list value and the node is pending. A non-null value
    // is returned at once for an index of 0 or below. The loop exits when the content becomes a
    // list or the node is ready.
    while (true) {
      obj=getContentValue();
      if (!(obj instanceof ColumnNameList) && isPending()) {
        if (obj!=null&&index<=0) {
          return obj;
        }
      }
      else {
        break;
      }
      try {
        Thread.sleep(1);
      }
      catch (InterruptedException interruptedexception) {
      }
    }
    if (obj instanceof ColumnNameList) {
      ColumnNameList list=(ColumnNameList)obj;
      // An index the list already covers is answered at once. Otherwise the list is polled until
      // it grows past index or the node is ready, and then the inherited getChild decides.
      if (list.size()>index) {
        return list.get(index);
      }
      while (isPending()) {
        if (list.size()>index) {
          return list.get(index);
        }
        if (isPending()) {
          try {
            Thread.sleep(1);
          }
          catch (InterruptedException interruptedexception1) {
          }
        }
      }
    }
    else
    if (index<1 && obj!=null) {
      return obj;
    }
    return super.getChild(index);
  }
}
