/*
 * Keeps a list of row-set listeners and sends cursor, row and row-set change events to them. Each
 * event carries the row set given to the constructor. Adding, removing and dispatching all lock
 * the listener list, so a dispatch runs with the list held.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

public class RowSetNotifier {
  private ObjectList listeners = new ObjectList();
  private RowSet rowSet = null;

  public RowSetNotifier(RowSet rowSet) {
    this.rowSet = rowSet;
  }

  /**
   * Null listeners are ignored and a listener already in the list is not added again, so each
   * registered listener gets one call per event.
   */
  public void addRowSetListener(RowSetListener listener) {
    if (listener != null) {
      synchronized (this.listeners) {
        if (!this.listeners.contains(listener)) {
          this.listeners.add(listener);
        }
      }
    }
  }

  public void removeRowSetListener(RowSetListener listener) {
    synchronized (this.listeners) {
      this.listeners.removeElement(listener);
    }
  }

  /**
   * Listeners are called from the last added to the first. The event object is built only when at
   * least one listener is registered.
   */
  public void notifyCursorMoved() {
    if (this.listeners.size() > 0) {
      RowSetEvent rowSetEvent = new RowSetEvent(this.rowSet);
      synchronized (this.listeners) {
        for (int i = this.listeners.size() - 1; i >= 0; --i) {
          ((RowSetListener) this.listeners.get(i)).cursorMoved(rowSetEvent);
        }
      }
    }
  }

  public void notifyRowChanged() {
    if (this.listeners.size() > 0) {
      RowSetEvent rowSetEvent = new RowSetEvent(this.rowSet);
      synchronized (this.listeners) {
        for (int i = this.listeners.size() - 1; i >= 0; --i) {
          ((RowSetListener) this.listeners.get(i)).rowChanged(rowSetEvent);
        }
      }
    }
  }

  public void notifyRowSetChanged() {
    if (this.listeners.size() > 0) {
      RowSetEvent rowSetEvent = new RowSetEvent(this.rowSet);
      synchronized (this.listeners) {
        for (int i = this.listeners.size() - 1; i >= 0; --i) {
          ((RowSetListener) this.listeners.get(i)).rowSetChanged(rowSetEvent);
        }
      }
    }
  }
}
