package edu.calvevio.calo.mapping.gui;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Access to resources in a form that will work after a bundled JAR file is created.
 *
 */
public class ResourceLoader {

  /**
   * Get the path of a resource in a bundling-independent manner.
   */
  public static String getResourcePath(String path) {
    try {
      // Throws NullPointerException if the resource is missing. For a resource inside a JAR the
      // URI is opaque, so getPath returns null.
      return ResourceLoader.class.getResource(path).toURI().getPath();
    } catch (URISyntaxException e) {
      Logger.getLogger(ResourceLoader.class).error("Exception: ", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Get an InputStream for a resource in a bundling-independent manner.
   */
  public static InputStream getResourceAsStream(String path) {
    // Returns null when the resource is missing. A path without a leading "/" is resolved within
    // this package.
    return ResourceLoader.class.getResourceAsStream(path);
  }

  /**
   * Get a URL for a resource in a bundle-independent manner.
   */
  public static URL getResource(String path) {
    return ResourceLoader.class.getResource(path);
  }
}
