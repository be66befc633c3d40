/*
 * Keeps one loaded object per service in a CacheMap keyed by database path. Construction fills it
 * from the context's existing services, and config events 1 and 2 later load or release entries.
 * Each transaction event is turned into a string by the factory and applied to that service's
 * cached object. Subclasses define how objects are loaded, updated and released.
 */
package com.valsalia.msg.server;

import com.valsalia.global.CacheMap;
import com.valsalia.msg.ConnectionInfo;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.TransactionCodes;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Caches one object per service.
 */
public abstract class ObjectCache implements ServerMonitor, ServerConfigChangeHandle
{
  private CacheMap cache = new CacheMap(111);
  private Vector changeHandles = new Vector();

  public void addServerConfigChangeHandle(ServerConfigChangeHandle changeHandle){
    if(changeHandle!=null && !changeHandles.contains(changeHandle))
      changeHandles.addElement(changeHandle);
  }

  public void removeServerConfigChangeHandle(ServerConfigChangeHandle changeHandle){
    changeHandles.removeElement(changeHandle);
  }

  private AbstractServer server;

  protected Object getCached(String path){
    return cache.get(path);
  }

  /**
   * @param server AbstractServer
   * @param install whether objects are loaded for the existing services
   */
  protected ObjectCache(AbstractServer server, boolean install)
  {
    this.server=server;
    if(server!=null){
            Object[] s = server.getServices();
            for(int i=0;i<s.length;i++){
              // With install false this only removes entries, and the map is new, so nothing gets
              // cached.
              updateCache((ServerConnection)s[i], install);
            }
    }
  }

  @Override
  public void doTransaction(int method, GetServerInterface p) throws SQLException
  {
    try{
      ServerConnection conn=p.getServer();
      String path=conn.getDatabasePath();
      Object resultValue = cache.get(path);
      // The factory is called only for services with a cached object.
      if (resultValue != null)
          applyTransaction(resultValue, server.getFactory().formatLogLine(method, p));
    }catch(NullPointerException ex){}
  }
  private void updateCache(ConnectionInfo cfg, boolean install){
    // Only services with auto-commit on are cached; others are neither loaded nor removed.
    if (cfg != null && cfg.isLogging())
    {
      try{
        if (install)
        {
          Object resultValue = loadObject(cfg);
          // A null load result is not stored, so that service gets no transaction updates.
          if (resultValue != null)cache.put(cfg.getDatabasePath(), resultValue);
        }
        else
          cache.remove(cfg.getDatabasePath());
      }
      catch (Exception ex)
      {
         System.err.println(ex);
      }
    }
  }
  /**
   * Event 1 loads and caches the object of the service,
   * event 2 releases and drops it.
   * @param event int
   * @param cfg ConnectionInfo
   */
  @Override
  public void onServiceConfigChanged(int event, ConnectionInfo cfg)
  {
    if (event == 1)
       updateCache(cfg, true);
    else if (event == 2)
    {
      Object table = getCached(cfg.getDatabasePath());
      if (table != null)
      {
        try{
           releaseObject(table);
        }catch(SQLException ie){
          System.err.println(ie);
        }
      }
      // The entry is deleted even when release failed.
      cache.delete(cfg.getDatabasePath());
    }
    // As the server's config listener it passes each change on to the registered handles.
    Object[] handles = changeHandles.toArray();
    for (int i = 0; i < handles.length; i++)
      ((ServerConfigChangeHandle) handles[i]).onServiceConfigChanged(event, cfg);
  }

  /**
   * clearCache releases all cached objects
   */
  public void clearCache(){
    // Objects are released and then the map is emptied.
    Object[] buf = cache.values();
    for(int i=0;i<buf.length;i++){
      if(buf[i]!=null){
        try{
          releaseObject(buf[i]);
        }catch(SQLException ie){
          System.err.println(ie);
        }
      }
    }
    cache.clear();
  }

  protected abstract Object loadObject(ConnectionInfo service) throws SQLException;
  protected abstract void applyTransaction(Object cached, String str) throws SQLException;
  protected abstract void releaseObject(Object cached) throws SQLException;
}
