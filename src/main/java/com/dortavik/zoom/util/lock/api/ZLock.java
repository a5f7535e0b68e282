/*
 * Contract for a named lock that is acquired with a wait and lease time in milliseconds, checked
 * for ownership and TTL, then released.
 */
package com.dortavik.zoom.util.lock.api;

import com.dortavik.zoom.util.lock.exception.ZoomLockException;

public interface ZLock {

  String getName();
  void tryLock(long waitTimeMillis, long leaseTimeMillis) throws ZoomLockException;
  boolean isHeldByCurrentThread();
  long getRemainingTimeToLive();
  void unlock() throws ZoomLockException;
}
