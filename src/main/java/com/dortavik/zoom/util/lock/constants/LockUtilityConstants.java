/*
 * Constants for the lock utility: property keys read under the lock prefix, default wait and lease
 * times in milliseconds, and format strings for lock error messages.
 */
package com.dortavik.zoom.util.lock.constants;

public final class LockUtilityConstants {

  public static final String LOCK_PROPERTY_PREFIX = "lock";
  public static final String WAIT_TIME_MILLIS_PROPERTY_KEY = "wait.millis";
  public static final String LEASE_TIME_MILLIS_PROPERTY_KEY = "lease.millis";

  private LockUtilityConstants() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  public static final Long DEFAULT_WAIT_TIME_MILLIS = 100L;
  public static final Long DEFAULT_LEASE_TIME_MILLIS = 10_000L;
  public static final String ERROR_IN_ACQUIRE_LOCK = "Error in acquiring lock: %s";
  /**
   * Its single %s receives the lock name through the ZoomLockException constructor that formats
   * with one argument.
   */
  public static final String OBJECT_ALREADY_LOCKED = "Object %s is already locked";
  public static final String ERROR_IN_RELEASE_LOCK = "Error in releasing lock: %s";
}
