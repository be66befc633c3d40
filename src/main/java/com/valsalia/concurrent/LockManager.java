/*
 * Shares opened regions among callers: acquire reuses a CountedResource whose region matches
 * handle, position and size, raising its count, or else opens a new region on the target and
 * records it; remove takes one entry out, and releaseAll only empties the list.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class LockManager {
    private com.valsalia.global.ObjectList entries=new com.valsalia.global.ObjectList();

    @Override
    protected void finalize()throws SQLException{
        releaseAll();
    }

    public void releaseAll()throws SQLException{
        entries.clear();
    }

    public Resource acquire(RandomAccessStorage target,Object handle,long offset,long size,boolean locked,int mode)throws SQLException{
        Resource r;
        synchronized(entries){
            for(int i=0;i<entries.size();i++){
                CountedResource cr=(CountedResource)entries.get(i);
                r=cr.inner;
                // locked and mode are not compared, so a request that differs only in those gets
                // the existing region.
                if(r.getHandle()==handle&&r.getPosition()==offset&&r.getSize()==size){
                    cr.acquire();
                    return cr;
                }
            }
            r=target.openRegion(handle,offset,size,locked,mode);
            CountedResource cr=new CountedResource(r,this);
            entries.add(cr);
            return cr;
        }
    }

    protected void remove(CountedResource r){
        synchronized(entries){
            int i=entries.indexOf(r);
            if(i>=0)
                entries.remove(i);
        }
    }
}
