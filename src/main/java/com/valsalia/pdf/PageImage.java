/*
 * Renders one page into images keyed by size and crop. renderImage first asks the optional
 * PageImageCache for an image and renderer. If there is no image, it creates a LazyGraphicsImage
 * with a CommandRenderer that draws into it, registers both with the cache, and keeps a weak
 * reference to the renderer per key so that cancelRender can reset it. getRenderTransform maps
 * page space into image pixels for the rotation and crop box. awaitFinished blocks until onFlush
 * marks the page finished.
 */
package com.valsalia.pdf;

import com.valsalia.pdf.graphics2.PageItem;
import com.valsalia.pdf.graphics2.PageParams;
import com.valsalia.pdf.graphics2.LazyGraphicsImage;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.lang.ref.WeakReference;

public class PageImage extends PageItem {

    private com.valsalia.global.CacheMap cache;
    private boolean finished = false;
    private int pageIndex;
    private PageImageCache listener;

    public PageImage(Rectangle2D.Float pageBounds, int pageRotation) {
        this(-1, pageBounds, pageRotation, null);
    }

    /**
     * With a null listener, nothing is shared between callers and each renderImage call without a
     * cached image builds a new one.
     */
    public PageImage(int pageIndex, Rectangle2D.Float pageBounds, int pageRotation, PageImageCache listener) {
        super(pageBounds, pageRotation);
        this.pageIndex = pageIndex;
        this.listener = listener;
        cache = new com.valsalia.global.CacheMap();
    }

    public Image getImage(com.valsalia.pdf.graphics2.CacheKey key, ImageObserver observer) {
        return renderImage(key, observer, true, false);
    }

    /**
     * A cached image from the listener comes with its cached renderer. A white background is
     * requested only when forRendering is set. skipping is applied only while the renderer is not
     * already rendering, so a running render keeps its setting.
     */
    public Image renderImage(com.valsalia.pdf.graphics2.CacheKey key, ImageObserver observer, boolean forRendering, boolean skipping)
    {
        BufferedImage image = null;
        CommandRenderer renderer = null;
        if (listener != null) {
            image = listener.getCachedImage(this, key);
            renderer = listener.getCachedRenderer(this, key);
        }
        if (image == null) {
            image = new LazyGraphicsImage(key.width, key
                    .height, 2);
            renderer = new CommandRenderer(this, new PageParams(key, forRendering ? Color.WHITE : null), image);
            if (listener != null) {
                listener.cacheRendering(this, key, image, renderer);
            }
            // The weak reference lets the renderer be collected once nothing else holds it;
            // cancelRender then finds nothing to reset.
            cache.put(key, new WeakReference(renderer));
        }
        if (renderer != null) {
            if (observer != null) {
                renderer.addImageObserver(observer);
            }
            if (!renderer.isRendering()) {
                renderer.setSkipping(skipping);
            }
        }
        return image;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * The hash is the page index, so every page built with the two-argument constructor hashes to
     * -1.
     */
    @Override
    public int hashCode() {
        return getPageIndex();
    }

    /**
     * Height over width for 0 and 180 degrees, width over height otherwise: a 612 by 792 page
     * gives about 1.294 upright and 0.773 at 90 degrees.
     */
    public float getAspectRatio()
    {
        switch (getRotation())
        {
            case 0:
            case 180:
                return (float) (this.bounds.getHeight() / this.bounds.getWidth());
        }
        return (float) (this.bounds.getWidth() / this.bounds.getHeight());
    }

    /**
     * For 0 and 180 degrees the stored bounds object itself is returned. Other rotations get a new
     * rectangle with x and y swapped and width and height swapped.
     */
    public Rectangle2D.Float getRotatedBounds()
    {
        switch (getRotation())
        {
            case 0:
            case 180:
                return this.bounds;
        }

        return new Rectangle2D.Float(this.bounds.y, this.bounds.x, this.bounds.height, this.bounds.width);
    }

    /**
     * The base matrix per rotation places page units in the image, flipping y for the default
     * case. Scale and translate are concatenated onto it, so a point is first shifted by the view
     * box origin, then scaled to the key size, then passed through the base. For example, at
     * rotation 0 with no crop box, bounds 0,0,612,792 and a 306 by 396 key, (0,792) becomes
     * (0,396) and then (0,0), the image's top-left.
     */
    public AffineTransform getRenderTransform(com.valsalia.pdf.graphics2.CacheKey key)
    {
        AffineTransform baseTransform;
        switch (getRotation())
        {
            case 90:
                baseTransform = new AffineTransform(0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F);
                break;
            case 180:
                baseTransform = new AffineTransform(-1.0F, 0.0F, 0.0F, 1.0F, key.width, 0.0F);
                break;
            case 270:
                baseTransform = new AffineTransform(0.0F, -1.0F, -1.0F, 0.0F, key.width, key.height);
                break;
            default:
                baseTransform = new AffineTransform(1.0F, 0.0F, 0.0F, -1.0F, 0.0F, key.height);
        }
        Object viewBox = key.cropBox == null ? getRotatedBounds() : key.cropBox;
        AffineTransform transform = baseTransform;
        transform.scale(key.width / ((Rectangle2D) viewBox).getWidth(), key.height / ((Rectangle2D) viewBox).getHeight());
        transform.translate(-((Rectangle2D) viewBox).getMinX(), -((Rectangle2D) viewBox).getMinY());
        return transform;
    }

    public boolean isFinished()
    {
        return this.finished;
    }

    public synchronized void awaitFinished()
            throws InterruptedException
    {
        // Waits until onFlush sets the flag; a spurious wakeup waits again.
        while (!isFinished())
        {
            wait();
        }
    }

    public void cancelRender(com.valsalia.pdf.graphics2.CacheKey key)
    {
        // The cache map is locked while reading; a missing or collected renderer means there is
        // nothing to cancel.
        synchronized (this.cache)
        {
            WeakReference reference = (WeakReference) this.cache.get(key);
            if (reference != null)
            {
                CommandRenderer renderer = (CommandRenderer) reference.get();
                if (renderer != null)
                {
                    renderer.reset();
                }
            }
        }
    }

    @Override
    public synchronized void onFlush()
    {
        // Both this method and awaitFinished hold this object's monitor, and notifyAll wakes every
        // waiting thread.
        this.finished = true;
        notifyAll();
    }
}
