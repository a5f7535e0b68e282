/*
 * Checked exception for failures to acquire or release a lock.
 */
package com.dortavik.zoom.util.lock.exception;

public class ZoomLockException extends Exception {

  private static final long serialVersionUID = 1L;

  public ZoomLockException() {}

  public ZoomLockException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public ZoomLockException(final String message) {
    super(message);
  }

  /**
   * Formats the message with a single argument; for example "Object %s is already locked" with "a"
   * gives "Object a is already locked".
   */
  public ZoomLockException(final String message, Object variables) {
    super(String.format(message, variables));
  }
}
