/*
 * Default LockExecutor: it turns an entity type and one or more ids into a Redisson lock through
 * the helper and wraps that lock as a ZRedissonFairLock. It then hands the lock back to the
 * helper, which applies the entity's lock settings and runs the callback. The Consumer overloads
 * delegate to the Function overloads by returning null, so every call ends in the helper's
 * executeWithLock. The configured service name is passed to the helper for building each lock
 * name.
 */
package com.dortavik.zoom.util.lock.service.impl;

import com.dortavik.zoom.util.lock.api.ZLock;
import com.dortavik.zoom.util.lock.api.ZRedissonFairLock;
import com.dortavik.zoom.util.lock.constants.BeanName;
import com.dortavik.zoom.util.lock.enums.LockEntityName;
import com.dortavik.zoom.util.lock.exception.ZoomLockException;
import com.dortavik.zoom.util.lock.service.LockExecutor;
import com.dortavik.zoom.util.lock.service.LockExecutorHelper;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.redisson.api.RLock;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Qualifier(BeanName.ZOOM_UTILS_DEFAULT_LOCK_EXECUTOR)
public class LockExecutorImpl implements LockExecutor {

  private static final Logger log = LoggerFactory.getLogger(LockExecutorImpl.class);

  private final LockExecutorHelper lockExecutorHelper;

  /**
   * Spring sets this field after the constructor runs, so it is still null inside the constructor.
   */
  @Value("${service.name}")
  private String serviceName;

  @Autowired
  public LockExecutorImpl(
      @Qualifier("zoomUtilsLockExecutorHelper") final LockExecutorHelper lockExecutorHelper) {

    this.lockExecutorHelper = lockExecutorHelper;
  }

  @Override
  public <R> R executeWithLock(
      final LockEntityName lockEntityName,
      final String lockEntityId,
      final Function<ZLock, ? extends R> function)
      throws ZoomLockException {

    final RLock redissonLock =
        lockExecutorHelper.getRedissonLockFromEntityId(serviceName, lockEntityName, lockEntityId);

    // The one-argument constructor names the wrapper after the fair lock's own name.
    ZLock zLock = new ZRedissonFairLock(redissonLock);
    return lockExecutorHelper.executeWithLock(lockEntityName, zLock, function);
  }

  @Override
  public void executeWithLock(
      final LockEntityName lockEntityName,
      final String lockEntityId,
      final Consumer<ZLock> consumer)
      throws ZoomLockException {
    executeWithLock(
        lockEntityName,
        lockEntityId,
        zLock -> {
          consumer.accept(zLock);
          // Returning null satisfies Function<ZLock, ? extends R> when a consumer has no result to
          // pass back.
          return null;
        });
  }

  @Override
  public <R> R executeWithLock(
      final LockEntityName lockEntityName,
      final List<String> lockEntityIds,
      final Function<ZLock, ? extends R> function)
      throws ZoomLockException {

    // For example, the ids [a, b] produce one multi-lock over two fair locks, in that order.
    log.info("GET lock on entity ids: {} for entity name: {}.", lockEntityIds, lockEntityName);
    final RLock redissonMultiLock =
        lockExecutorHelper.getRedissonLockFromEntityIdList(serviceName, lockEntityName, lockEntityIds);

    // Because this is a multi-lock, the wrapper gets a generated name and reports a TTL of -2.
    ZLock zLock = new ZRedissonFairLock(redissonMultiLock);
    log.info("Multilock ZLock: {}", zLock.getName());
    return lockExecutorHelper.executeWithLock(lockEntityName, zLock, function);
  }

  @Override
  public void executeWithLock(
      final LockEntityName lockEntityName,
      final List<String> lockEntityIds,
      final Consumer<ZLock> consumer)
      throws ZoomLockException {
    // This delegates to the list-based Function overload, so the consumer runs under the same
    // multi-lock handling.
    executeWithLock(
        lockEntityName,
        lockEntityIds,
        zLock -> {
          consumer.accept(zLock);
          return null;
        });
  }
}
