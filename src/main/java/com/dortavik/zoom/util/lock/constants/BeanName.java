/*
 * Holds the qualifier under which the default lock executor service is registered; the class
 * cannot be instantiated.
 */
package com.dortavik.zoom.util.lock.constants;

public final class BeanName {

  private BeanName() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  public static final String ZOOM_UTILS_DEFAULT_LOCK_EXECUTOR = "zoomUtilsLockExecutor";
}
