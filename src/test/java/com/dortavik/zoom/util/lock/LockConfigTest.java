/*
 * Checks how lock settings given as properties reach the executor: the default lease when nothing
 * is set, a value for one entity beating a value for all entities, a value that does not parse
 * failing before any lock is taken, and the type checks in validate and fetchValue.
 */
package com.dortavik.zoom.util.lock;

import static com.dortavik.zoom.util.lock.LockContexts.executor;
import static com.dortavik.zoom.util.lock.LockContexts.existingKeys;
import static com.dortavik.zoom.util.lock.LockContexts.start;
import static com.dortavik.zoom.util.lock.enums.DummyLockEntityName.ANOTHER_DUMMY_ENTITY;
import static com.dortavik.zoom.util.lock.enums.DummyLockEntityName.DUMMY_ENTITY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortavik.zoom.util.configUtility.enums.ValueClassName;
import com.dortavik.zoom.util.configUtility.exception.ZoomConfigException;
import com.dortavik.zoom.util.configUtility.util.AppConfigUtils;
import com.dortavik.zoom.util.lock.api.ZLock;
import com.dortavik.zoom.util.lock.enums.LockEntityName;
import com.dortavik.zoom.util.lock.enums.LockUtilityConfig;
import com.dortavik.zoom.util.lock.exception.ZoomLockException;
import com.dortavik.zoom.util.lock.service.LockExecutor;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class LockConfigTest {

  /**
   * Takes and releases a lock on id "config" and returns the lease left as read inside the
   * function, just after acquiring, so it sits slightly below the configured lease.
   */
  private static long remainingLease(final LockExecutor executor, final LockEntityName entity)
      throws ZoomLockException {
    return executor.executeWithLock(entity, "config", (ZLock zLock) -> {
      return zLock.getRemainingTimeToLive();
    });
  }

  @Test
  void defaultLeaseHoldsWhenNothingIsSet() throws Exception {
    try (AnnotationConfigApplicationContext context = start(Map.of())) {
      final long lease = remainingLease(executor(context), DUMMY_ENTITY);
      // The bounds allow up to one second to pass between acquiring the lock and reading its
      // lease.
      assertTrue(lease > 9_000 && lease <= 10_000, "lease " + lease);
    }
  }

  @Test
  void entityValueBeatsValueForAllEntities() throws Exception {
    // The test expects readProperties to strip "lock." and the entity map to pick
    // "dummy_entity.lease.millis" for DUMMY_ENTITY only, so after combineConfigMaps that entity
    // gets 3000 ms while ANOTHER_DUMMY_ENTITY keeps the 20000 ms set for all entities.
    try (AnnotationConfigApplicationContext context =
        start(Map.of("lock.lease.millis", "20000", "lock.dummy_entity.lease.millis", "3000"))) {
      final long entityLease = remainingLease(executor(context), DUMMY_ENTITY);
      final long baseLease = remainingLease(executor(context), ANOTHER_DUMMY_ENTITY);
      assertTrue(entityLease > 2_000 && entityLease <= 3_000, "lease " + entityLease);
      assertTrue(baseLease > 19_000 && baseLease <= 20_000, "lease " + baseLease);
    }
  }

  @Test
  void badValueFailsBeforeAnyLockIsTaken() throws Exception {
    try (AnnotationConfigApplicationContext context = start(Map.of("lock.wait.millis", "abc"))) {
      final AtomicBoolean ran = new AtomicBoolean();
      final ZoomLockException e =
          assertThrows(
              ZoomLockException.class,
              () -> executor(context).executeWithLock(DUMMY_ENTITY, "bad", (ZLock zLock) -> ran.set(true)));
      // Long.valueOf rejects "abc", fetchValue wraps that in a ZoomConfigException naming the
      // config, and the executor's message carries it after its own prefix.
      assertEquals("Error in acquiring lock: Invalid value abc for config WAIT_TIME_MILLIS", e.getMessage());
      assertFalse(ran.get());
      // No Redis key exists for the lock, so nothing was acquired.
      assertEquals(0, existingKeys(context, "billing-dummy_entity-bad"));
    }
  }

  @Test
  void valuesThatDoNotFitTheirClassAreRefused() {
    // Long.valueOf rejects "1.5", so validate rethrows it as IllegalArgumentException.
    assertThrows(
        IllegalArgumentException.class, () -> AppConfigUtils.validate("X", ValueClassName.LONG, "1.5"));
    // With an empty map the default is parsed by LONG, the only ValueClassName, into a Long, and
    // type.cast to Integer throws a ClassCastException that fetchValue wraps.
    assertThrows(
        ZoomConfigException.class,
        () -> LockUtilityConfig.WAIT_TIME_MILLIS.fetchValue(Map.of(), Integer.class));
  }
}
