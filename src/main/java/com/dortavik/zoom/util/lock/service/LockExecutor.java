/*
 * Contract for running caller code under a lock on one entity id, or on a list of ids of one
 * entity type. The Function forms return the callback's result, and the Consumer forms run it only
 * for its side effects. In both forms the callback receives the ZLock involved.
 */
package com.dortavik.zoom.util.lock.service;

import com.dortavik.zoom.util.lock.api.ZLock;
import com.dortavik.zoom.util.lock.enums.LockEntityName;
import com.dortavik.zoom.util.lock.exception.ZoomLockException;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public interface LockExecutor {

  <R> R executeWithLock(
      LockEntityName lockEntityName,
      String lockEntityId,
      Function<ZLock, ? extends R> function)
      throws ZoomLockException;

  /**
   * A Consumer declares no checked exceptions, so any failure inside it has to be unchecked.
   */
  void executeWithLock(LockEntityName lockEntityName, String lockEntityId, Consumer<ZLock> consumer)
      throws ZoomLockException;

  <R> R executeWithLock(
      LockEntityName lockEntityName,
      List<String> lockEntityIds,
      Function<ZLock, ? extends R> function)
      throws ZoomLockException;

  void executeWithLock(LockEntityName lockEntityName, List<String> lockEntityIds, Consumer<ZLock> consumer)
      throws ZoomLockException;
}
