/*
 * Wraps a Redisson RLock behind the ZLock contract, and turns a rejected acquisition or any Redis,
 * interrupt or ownership failure into a ZoomLockException. A multi-lock has no name of its own, so
 * it gets a generated one, and it reports a fixed TTL instead of asking Redis.
 */
package com.dortavik.zoom.util.lock.api;

import static com.dortavik.zoom.util.lock.constants.LockUtilityConstants.ERROR_IN_ACQUIRE_LOCK;
import static com.dortavik.zoom.util.lock.constants.LockUtilityConstants.ERROR_IN_RELEASE_LOCK;
import static com.dortavik.zoom.util.lock.constants.LockUtilityConstants.OBJECT_ALREADY_LOCKED;

import com.dortavik.zoom.util.lock.exception.ZoomLockException;

import java.util.concurrent.TimeUnit;

import org.redisson.RedissonMultiLock;
import org.redisson.api.RLock;
import org.redisson.client.RedisException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZRedissonFairLock implements ZLock {

  private static final Logger log = LoggerFactory.getLogger(ZRedissonFairLock.class);

  private final RLock rLock;

  private final String name;

  public ZRedissonFairLock(RLock rLock) {
    this.rLock = rLock;

    if (this.rLock instanceof RedissonMultiLock) {
      // The class name plus a random fraction makes clashing names between multi-lock wrappers
      // very unlikely, so their log lines and error messages can be told apart.
      name = RedissonMultiLock.class.getSimpleName() + Math.random();
    } else {
      name = rLock.getName();
    }
  }

  public ZRedissonFairLock(RLock rLock, String name) {
    this.rLock = rLock;
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void tryLock(long waitTimeMillis, long leaseTimeMillis) throws ZoomLockException {
    log.debug(
        "Trying to acquire lock with name: {}, waitTimeMillis: {}, leaseTimeMillis: {}",
        this.getName(),
        waitTimeMillis,
        leaseTimeMillis);

    try {
      boolean isLockAcquired = rLock.tryLock(waitTimeMillis, leaseTimeMillis, TimeUnit.MILLISECONDS);

      // A false result means the wait time ran out while another holder kept the lock; the lock
      // name fills the %s in the message.
      if (!isLockAcquired) {
        throw new ZoomLockException(OBJECT_ALREADY_LOCKED, getName());
      }

      log.debug("Lock acquired: {}", getName());

    } catch (RedisException | InterruptedException e) {
      if (e instanceof InterruptedException) {
        // The blocking wait clears the thread's interrupt flag, so it is set again before wrapping
        // the exception, which lets callers still see the interruption.
        Thread.currentThread().interrupt();
      }
      throw new ZoomLockException(String.format(ERROR_IN_ACQUIRE_LOCK, e.getMessage()), e);
    }
  }

  @Override
  public boolean isHeldByCurrentThread() {
    return rLock.isHeldByCurrentThread();
  }

  @Override
  public long getRemainingTimeToLive() {

    // A multi-lock returns -2 without any Redis call; in this file the value is read only for the
    // debug line in unlock.
    if (this.rLock instanceof RedissonMultiLock) {
      return -2;
    }

    return rLock.remainTimeToLive();
  }

  @Override
  public void unlock() throws ZoomLockException {

    try {

      // The TTL is read before the release, so the log shows how much lease was left when the lock
      // was given up.
      log.debug("Unlock entity {} with remaining ttl {} millis", getName(), getRemainingTimeToLive());
      rLock.unlock();

    } catch (RedisException | IllegalMonitorStateException e) {
      // Redisson throws IllegalMonitorStateException when the current thread does not hold the
      // lock, so releasing a lock that expired or was never acquired lands here.
      throw new ZoomLockException(String.format(ERROR_IN_RELEASE_LOCK, e.getMessage()), e);
    }
  }
}
