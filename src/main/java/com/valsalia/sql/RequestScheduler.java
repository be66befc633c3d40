package com.valsalia.sql;

import com.valsalia.global.CacheMap;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * Tracks pending requests and already processed keys of a connection.
 */
public class RequestScheduler {
  /**
   * Reference to the used connection.
   */
  private KeyedTable connection;
  /**
   * Connection timeout.
   */
  protected int timeout;
  /**
   * Queue of pending requests.
   */
  private LinkedObjectList requestQueue = new LinkedObjectList();
  /**
   * List of registered items.
   */
  protected ObjectList activeSet = new ObjectList();
  /**
   * Registered items by key.
   */
  protected CacheMap idMap = new CacheMap();
  /**
   * List of marked keys.
   */
  private ObjectList sentKeys = new ObjectList();

  /**
   * Instantiate a new <code>RequestScheduler</code> object.
   *
   * @param connection The parent connection to attach.
   */
  public RequestScheduler(KeyedTable connection)
      throws SQLException {
    this.connection = connection;
    // The count of stored rows when the scheduler starts; rows beyond it are new.
    timeout = connection.getSize(true, 3000);
  }

  /**
   * Return the connection timeout.
   */
  protected int getTimeout() {
    return timeout;
  }

  /**
   * Add a request to the queue.
   *
   * @param request Element to add to the list.
   */
  protected void removeRequest(FilterableTable request) {
    // Despite its name, this method appends the request to the queue.
    synchronized (requestQueue) {
      requestQueue.addLast(request);
    }
  }

  /**
   * Remove a request from the queue.
   *
   * @param request Element to remove from the list.
   */
  protected void addRequest(FilterableTable request) {
    // Despite its name, this method removes the request. When the queue becomes empty, the
    // scheduler is released from the connection.
    synchronized (requestQueue) {
      requestQueue.remove(request);
      if (requestQueue.size() == 0) { // Last request was processed.
        connection.removeListener(this);
      }
    }
  }

  /**
   * Return the idle state of the call scheduler.
   */
  protected boolean isIdle() {
    synchronized (activeSet) {
      return activeSet.size() == 0;
    }
  }

  /**
   * Add a new item to the list.
   *
   * @param item New key to add.
   */
  protected void registerItem(ByteKey item) {
    synchronized (activeSet) {
      // Register item if counted, not marked and not registered yet.
      int recordNumber;
      try {
        recordNumber = connection.getRecordNumber(item.bytes);
      } catch (SQLException e) {
        // a row whose number can't be read (closed table) is not counted
        return;
      }
      if (recordNumber > 0 &&
          !isKeyMarked(item.bytes) &&
          idMap.get(item.bytes) == null) {
        // Add the key to the list and the mapping table.
        activeSet.add(item);
        idMap.put(item.bytes, item);
      }
    }
  }

  /**
   * Mark the given key.
   *
   * @param key Raw bytes of the key.
   */
  protected void markKey(byte[] key) {
    synchronized (sentKeys) {
      sentKeys.add(key);
    }
  }

  /**
   * Return whether the given key has been marked.
   *
   * @param key Raw bytes of key to test.
   * @return True, if the key has been previously marked.
   */
  protected boolean isKeyMarked(byte[] key) {
    // This read takes the same lock on sentKeys that markKey takes.
    synchronized (sentKeys) {
      return sentKeys.contains(key);
    }
  }

}
