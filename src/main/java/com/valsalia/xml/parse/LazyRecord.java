/*
 * A tree node whose content can be dropped from memory and parsed again from its source when it is
 * needed. reset unloads a node that is not complete. snapshot, getValue and getAttributes reload
 * it through loader.parseWithFrame while holding the node's lock. snapshot keeps the reloaded
 * content in the node, while getValue and getAttributes keep it only in a SoftReference pair and
 * clear the node again. Each overridden mutator first calls markComplete, which loads the content
 * and flags this node and its chain of LazyRecord ancestors as complete, so edits are never thrown
 * away by a later unload. While a parse runs, the loading flag makes isPending true.
 */
package com.valsalia.xml.parse;

import com.valsalia.concurrent.Pooled;
import com.valsalia.parser.ActionResult;
import com.valsalia.xml.QualifiedName;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlException;

import java.lang.ref.SoftReference;

public class LazyRecord
    extends DeferredNode
    implements Pooled {
  transient DocumentParser loader;
  transient DataSource source;
  transient boolean unloaded;
  private transient boolean complete = false; // true: the subtree stays in memory and is never unloaded again.
  private transient SoftReference softCache;

  private boolean loading = false;

  protected LazyRecord(final DeferredNode parent, final QualifiedName qName,
                   final DocumentParser loader, final ActionResult rs) {
    super(parent, qName, rs);
    this.loader = loader;
    this.source = (DataSource) rs.source;
  }

  @Override
  public void reset() {
    // A complete node keeps its own content, so only its LazyRecord children are reset; the loop
    // ends at the first null child.
    if (complete) {
      Object o;
      for (int i = 0; (o = getChild(i)) != null; i++) {
        if (o instanceof LazyRecord) {
          ( (LazyRecord) o).reset();
        }
      }
    }
    else if (!unloaded && source != null) {
      waitWhilePending();
      synchronized (this) {
        // Checked again under the lock, since another thread may have unloaded the node after the
        // first test.
        if (!unloaded) {
          unloaded = true;
          softCache = null;
          super.clearAll();
        }
      }
    }
  }

  @Override
  protected boolean isPending() {
    return loading || super.isPending();
  }

  @Override
  public Object snapshot() {
    if (!complete) {
      if (unloaded) {
        waitWhilePending();
        synchronized (this) {
          if (unloaded) {
            // The soft cache holds {attributes, value}; if the collector has not cleared it, the
            // content is restored without parsing.
            if (softCache != null) {
              Object[] os = (Object[]) softCache.get();
              if (os != null) {
                super.setAttributes(os[0]);
                super.setValue(os[1]);
                softCache = null;
                unloaded = false;
                return this;
              }
            }
            // The parse refills this node's own content.
            try {
              loading = true;
              this.loader.parseWithFrame(this);
            }
            catch (XmlException ex) {
              // A load error drops the partial content and leaves the node unloaded.
              super.clearAll();
              throw new IllegalStateException(ex);
            }
            finally {
              loading = false;
            }
            softCache = null;
            unloaded = false;
          }
        }
        return this;
      }
    }
    return this;
  }

  private void markComplete() {
    if (!complete) {
      // subtree is complete now.
      boolean emptyChild = false;
      synchronized (this) {
        if (!complete) {
          // An unloaded node is reloaded before the flag is set, so complete never covers missing
          // content.
          if (unloaded) {
            snapshot();
          }
          else {
            waitWhilePending();
          }
          complete = true;
          emptyChild = true;
        }
      }
      // Ancestors are flagged outside this node's lock, walking up until the first parent that is
      // not a LazyRecord.
      if (emptyChild) {
        DeferredNode xe = this.parent;
        while (xe != null) {
          if (xe instanceof LazyRecord) {
            ( (LazyRecord) xe).complete = true;
          }
          else {
            break;
          }
          xe = xe.parent;
        }
      }
    }
  }

  @Override
  public Object getValue() {
    Object o = super.getValue();
    if (o != null) {
      return o;
    }
    // Lock-free attempt at the cached pair before taking the lock.
    if (unloaded && softCache != null) {
      Object[] os = (Object[]) softCache.get();
      if (os != null) {
        return os[1];
      }
    }

    synchronized (this) { // thread B can reach here only after thread A complete the loading
      if (unloaded) {
        if (softCache != null) {
          Object[] os = (Object[]) softCache.get();
          if (os != null) {
            return os[1];
          }
        }
        try {
          loading = true;
          this.loader.parseWithFrame(this);
        }
        catch (XmlException ex) {
          super.clearAll();
          throw new IllegalStateException(ex);
        }
        finally {
          loading = false;
        }
        // Saves the parsed pair in the soft cache and clears the node again, so it stays unloaded
        // while the returned value is still valid.
        final Object[] os = new Object[] {super.getAttributes(), super.getValue()};
        softCache = new SoftReference(os);
        super.clearAll();
        return os[1];
      }
      return super.getValue();
    }
  }

  @Override
  public Object getAttributes() {
    Object o = super.getAttributes();
    if (o != null) {
      return o;
    }
    if (unloaded && softCache != null) {
      Object[] os = (Object[]) softCache.get();
      if (os != null) {
        return os[0];
      }
    }
    synchronized (this) {
      if (unloaded) {
        if (softCache != null) {
          Object[] os = (Object[]) softCache.get();
          if (os != null) {
            return os[0];
          }
        }
        try {
          loading = true;
          this.loader.parseWithFrame(this);
        }
        catch (XmlException ex) {
          super.clearAll();
          throw new IllegalStateException(ex);
        }
        finally {
          loading = false;
        }
        // Same sequence as in getValue: parse, save the pair in the soft cache, clear the node,
        // and return the attributes half.
        final Object[] os = new Object[] {super.getAttributes(), super.getValue()};
        softCache = new SoftReference(os);
        super.clearAll();
        return os[0];
      }
      return super.getAttributes();
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // A non-negative baseOffset means two records are equal when they share the same source object
    // and offset.
    if (baseOffset >= 0 && obj instanceof LazyRecord) {
      return baseOffset == ( (LazyRecord) obj).baseOffset && source == ( (LazyRecord) obj).source;
    }
    return super.equals(obj);
  }

  @Override
  public void setValue(final Object value) {
    // Loads the content and pins it as complete before the change, so the edit is not lost on a
    // later reset.
    markComplete();
    super.setValue(value);
  }

  @Override
  public void removeValue(final Object value) {
    markComplete();
    super.removeValue(value);
  }

  @Override
  public void addValue(final Object value) {
    markComplete();
    super.addValue(value);
  }

  @Override
  public void replaceValue(final Object oldValue, final Object newValue) {
    markComplete();
    super.replaceValue(oldValue, newValue);
  }

  @Override
  public void putAttribute(final Object key, final String value, final int quoteType, final boolean replace) {
    markComplete();
    super.putAttribute(key, value, quoteType, replace);
  }

  @Override
  public void setAttributeLabel(final Object oldKey, final String newKey, final int quoteType, final boolean replace) {
    markComplete();
    super.setAttributeLabel(oldKey, newKey, quoteType, replace);
  }

  @Override
  public Object removeAttribute(final Object key, int quoteType, final boolean replace) {
    markComplete();
    return super.removeAttribute(key, quoteType, replace);
  }

  @Override
  public void copyAttributes(final XmlElement e) {
    markComplete();
    super.copyAttributes(e);
  }
}
