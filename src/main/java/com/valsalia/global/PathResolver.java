package com.valsalia.global;

import java.net.URL;

/**
 * Finds where a resource is loaded from.
 */
public final class PathResolver {
   private PathResolver() {
   }

   /**
    * The locations of a resource on the class path: [0] the file path or URL it is loaded from,
    * or an empty string when it is not found.
    */
   public static String[] resolveResourcePath(String name) {
      URL url = null;
      try {
         ClassLoader loader = PathResolver.class.getClassLoader();
         url = loader == null ? ClassLoader.getSystemResource(name) : loader.getResource(name);
      } catch (RuntimeException e) {
         // a resource that cannot be looked up is reported as not found
      }
      if(url == null) {
         return new String[]{""};
      }
      String path = url.toString();
      if("file".equals(url.getProtocol())) {
         path = new java.io.File(url.getPath()).getPath();
      }
      return new String[]{path};
   }
}
