package com.dortavik.zoom.util.configUtility.exception;

/**
 * Checked exception for a config value that cannot be read as its value class.
 */
public class ZoomConfigException extends Exception {

  private static final long serialVersionUID = 1L;

  public ZoomConfigException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
