/*
 * Caches images and the renderers that produced them, first by page index and then by CacheKey.
 * Both the per-page store and each entry are held through SoftReferences. The garbage collector
 * may therefore drop a whole page or a single entry, and lookups then return null as if nothing
 * had been cached. storeImage creates a page store on first use. fetchImage and removeImage only
 * read the existing structure and never create one.
 */
package com.valsalia.pdf;

import com.valsalia.global.IntHashtable;
import com.valsalia.pdf.graphics2.CacheKey;

import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;

/**
 * Caches images and their renderers per page.
 */
public class PageImageCache 
{
    /**
     *page index -> soft reference to the page store, which maps cache keys to soft references of holders
     */
    private IntHashtable cache = new IntHashtable();

    public void cacheImage(PageImage owner, CacheKey key, BufferedImage image) 
    {
        // Image-only entries store a null renderer, so getCachedRenderer returns null for them.
        storeImage(owner, key, image, null);
    }

    public void cacheRendering(PageImage owner, CacheKey key, BufferedImage image, CommandRenderer renderer) 
    {
        storeImage(owner, key, image, renderer);
    }

    public BufferedImage getCachedImage(PageImage owner, CacheKey key) 
    {
        OperandHolder holder = fetchImage(owner, key);
        // A null holder means the key was never stored, was removed, or was cleared by the
        // collector.
        if (holder != null) {
            return (BufferedImage) holder.value;
        }
        return null;
    }

    public CommandRenderer getCachedRenderer(PageImage owner, CacheKey key) 
    {
        OperandHolder holder = fetchImage(owner, key);
        if (holder != null) {
            return (CommandRenderer) holder.owner;
        }
        return null;
    }

    public void clearPage(int page) 
    {
        // Removing the page entry drops its whole store; the returned store is ignored.
        findPageCache(page);
    }

    public void evictImage(PageImage owner, CacheKey key) 
    {
        removeImage(owner, key);
    }

    void putPageCache(int page, CmapStore pageCache) 
    {
        // A null store removes the page instead of caching a reference to nothing.
        if (pageCache == null) {
            cache.remove(page);
        } else {
            cache.put(page, new SoftReference(pageCache));
        }
    }

    CmapStore getPageCache(int pageId) 
    {
        SoftReference ref = (SoftReference) cache.get(pageId);
        if (ref != null) {
            return (CmapStore) ref.get();
        } else {
            return null;
        }
    }

    CmapStore findPageCache(int page) 
    {
        // Detaches the page and returns its store, or null when the store was never present or was
        // already collected.
        SoftReference ref = (SoftReference) cache.remove(page);
        if (ref != null) {
            return (CmapStore) ref.get();
        } else {
            return null;
        }
    }

    OperandHolder storeImage(PageImage owner, CacheKey key, BufferedImage image, CommandRenderer renderer) 
    {
        int pageId = owner.getPageIndex();
        CmapStore pageCache = getPageCache(pageId);
        // A null store can be a missing page or one the collector cleared; either way a fresh
        // store replaces it, so earlier entries for that page are lost.
        if (pageCache == null) {
            //Establish structure
            pageCache = new CmapStore();
            pageCache.value = owner;
            putPageCache(pageId, pageCache);
        }
        //storing
        OperandHolder holder = new OperandHolder();
        holder.value = image;
        holder.owner = renderer;

        pageCache.map.put(key, new SoftReference(holder));
        return holder;
    }

    OperandHolder fetchImage(PageImage owner, CacheKey key) 
    {
        int pageId = owner.getPageIndex();

        CmapStore pageCache = getPageCache(pageId);
        if (pageCache != null) {
            SoftReference ref = (SoftReference) pageCache.map.get(key);
            if (ref != null) {
                return (OperandHolder) ref.get();
            }
        }
        return null;
    }

    OperandHolder removeImage(PageImage owner, CacheKey key) 
    {
        int pageId = owner.getPageIndex();

        CmapStore pageCache = getPageCache(pageId);
        if (pageCache != null) {
            // Removes the entry and returns its holder only if the collector has not cleared it
            // yet.
            SoftReference refImg = (SoftReference) pageCache.map.remove(key);
            if (refImg != null) {
                return (OperandHolder) refImg.get();
            }
        }
        return null;
    }
}
