package com.valsalia.swing.util;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads images from the class path.
 */
public class ImageFunc {

    /**
     * The image at a class path resource (such as /com/valsalia/sql/admin/open.gif), or null when
     * there is no such image.
     */
    public static ImageIcon GetImageFromFile(String path) {
        if (path == null) {
            return null;
        }
        URL url = ImageFunc.class.getResource(path.startsWith("/") ? path : "/" + path);
        return url == null ? null : new ImageIcon(url);
    }
}
