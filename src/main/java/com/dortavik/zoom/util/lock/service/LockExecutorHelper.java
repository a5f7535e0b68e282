/*
 * Support operations for LockExecutor: building Redisson fair locks from a service name, an entity
 * type and an id, combining several into one multi-lock, and running a callback with the lock
 * settings resolved for an entity type.
 */
package com.dortavik.zoom.util.lock.service;

import com.dortavik.zoom.util.lock.api.ZLock;
import com.dortavik.zoom.util.lock.enums.LockEntityName;
import com.dortavik.zoom.util.lock.exception.ZoomLockException;

import java.util.List;
import java.util.function.Function;

import org.redisson.api.RLock;

public interface LockExecutorHelper {

  <R> R executeWithLock(
      LockEntityName lockEntityName, ZLock zLock, Function<ZLock, ? extends R> function)
      throws ZoomLockException;

  RLock getRedissonLockFromEntityIdList(
      String serviceName, LockEntityName lockEntityName, List<String> lockEntityIds);

  RLock getRedissonLockFromEntityId(
      String serviceName, LockEntityName lockEntityName, String lockEntityId);
}
