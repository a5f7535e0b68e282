/*
 * Runs the executor against Redis through one context shared by all tests, started once with a 100
 * ms lease for ANOTHER_DUMMY_ENTITY and closed after the last test. The tests check the lock name
 * and key while a function or consumer runs, one lock over a list of ids, refusal when another
 * thread holds the lock, a function's exception reaching the caller unwrapped with the lock
 * released, a release failing after the lease runs out, and sentinel mode.
 */
package com.dortavik.zoom.util.lock;

import static com.dortavik.zoom.util.lock.LockContexts.executor;
import static com.dortavik.zoom.util.lock.LockContexts.existingKeys;
import static com.dortavik.zoom.util.lock.LockContexts.start;
import static com.dortavik.zoom.util.lock.enums.DummyLockEntityName.ANOTHER_DUMMY_ENTITY;
import static com.dortavik.zoom.util.lock.enums.DummyLockEntityName.DUMMY_ENTITY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortavik.zoom.util.lock.api.ZLock;
import com.dortavik.zoom.util.lock.exception.ZoomLockException;
import com.dortavik.zoom.util.lock.service.LockExecutor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class LockExecutorTest {

  private static AnnotationConfigApplicationContext context;
  private static LockExecutor executor;

  @BeforeAll
  static void startContext() throws Exception {
    // Only ANOTHER_DUMMY_ENTITY gets the short lease, which the slow case needs; DUMMY_ENTITY
    // keeps its other values.
    context = start(Map.of("lock.another_dummy_entity.lease.millis", "100"));
    executor = executor(context);
  }

  @AfterAll
  static void closeContext() {
    context.close();
  }

  @Test
  void functionRunsUnderTheIdsLock() throws Exception {
    final String result =
        executor.executeWithLock(DUMMY_ENTITY, "AB1", (ZLock zLock) -> {
          // The expected name joins "billing", the entity name and the id in lower case: "AB1"
          // gives "billing-dummy_entity-ab1".
          assertEquals("billing-dummy_entity-ab1", zLock.getName());
          assertTrue(zLock.isHeldByCurrentThread());
          assertEquals(1, existingKeys(context, zLock.getName()));
          return "done";
        });
    assertEquals("done", result);
    assertEquals(0, existingKeys(context, "billing-dummy_entity-ab1"));
  }

  @Test
  void consumerRunsUnderTheIdsLock() throws Exception {
    final AtomicBoolean held = new AtomicBoolean();
    executor.executeWithLock(DUMMY_ENTITY, "AB2", (ZLock zLock) -> held.set(zLock.isHeldByCurrentThread()));
    assertTrue(held.get());
  }

  @Test
  void idListRunsUnderOneMultiLock() throws Exception {
    final String[] keys = {"billing-dummy_entity-x1", "billing-dummy_entity-x2"};
    final long lease =
        executor.executeWithLock(DUMMY_ENTITY, List.of("X1", "X2"), (ZLock zLock) -> {
          assertEquals(2, existingKeys(context, keys));
          return zLock.getRemainingTimeToLive();
        });
    // The test expects -2, which Redis reports as the time to live of a key that does not exist,
    // even though both id keys exist inside the function.
    assertEquals(-2, lease);
    assertEquals(0, existingKeys(context, keys));

    final AtomicBoolean ran = new AtomicBoolean();
    // The same list with a consumer: both keys exist while it runs, and neither remains
    // afterwards.
    executor.executeWithLock(DUMMY_ENTITY, List.of("X1", "X2"), (ZLock zLock) -> {
      ran.set(existingKeys(context, keys) == 2);
    });
    assertTrue(ran.get());
    assertEquals(0, existingKeys(context, keys));
  }

  @Test
  void lockHeldElsewhereRefusesAfterTheWaitTime() {
    // A fair lock under the name the executor uses for id "BUSY", so the executor finds it taken.
    final RLock other = context.getBean(RedissonClient.class).getFairLock("billing-dummy_entity-busy");
    holdElsewhere(other);
    try {
      final AtomicBoolean ran = new AtomicBoolean();
      final long started = System.currentTimeMillis();
      final ZoomLockException e =
          assertThrows(
              ZoomLockException.class,
              () -> executor.executeWithLock(DUMMY_ENTITY, "BUSY", (ZLock zLock) -> ran.set(true)));
      // The executor waited at least 100 ms before refusing.
      assertTrue(System.currentTimeMillis() - started >= 100);
      assertEquals("Object billing-dummy_entity-busy is already locked", e.getMessage());
      // One busy id makes the whole list fail, and the consumer never runs.
      assertThrows(
          ZoomLockException.class,
          () -> executor.executeWithLock(DUMMY_ENTITY, List.of("FREE", "BUSY"), (ZLock zLock) -> ran.set(true)));
      assertFalse(ran.get());
      // No key for "FREE" remains after the failure.
      assertEquals(0, existingKeys(context, "billing-dummy_entity-free"));
    } finally {
      // The holder thread has ended, so only a forced unlock, which ignores the owner, frees the
      // lock before its 5 s lease runs out.
      other.forceUnlock();
    }
  }

  @Test
  void failuresAroundTheFunctionReachTheCaller() {
    final IllegalStateException thrown = new IllegalStateException("function failed");
    // The caller gets the same exception instance, not a wrapper.
    assertSame(
        thrown,
        assertThrows(
            IllegalStateException.class,
            () -> executor.executeWithLock(DUMMY_ENTITY, "FAILS", (ZLock zLock) -> {
              throw thrown;
            })));
    assertEquals(0, existingKeys(context, "billing-dummy_entity-fails"));

    // The 100 ms lease runs out while the function waits for another holder to take the lock.
    final RLock slow = context.getBean(RedissonClient.class).getFairLock("billing-another_dummy_entity-slow");
    try {
      final ZoomLockException e =
          assertThrows(
              ZoomLockException.class,
              () -> executor.executeWithLock(ANOTHER_DUMMY_ENTITY, "SLOW", (ZLock zLock) -> holdElsewhere(slow)));
      // Once the lock is no longer this thread's at release, the failure comes back as a
      // ZoomLockException.
      assertTrue(e.getMessage().startsWith("Error in releasing lock: "), e.getMessage());
    } finally {
      slow.forceUnlock();
    }
  }

  @Test
  void sentinelModeRunsAFunctionUnderALock() throws Exception {
    try (AnnotationConfigApplicationContext sentinelContext =
        start(Map.of(
            "redis.sentinel.enabled", "true",
            "redis.node.address", "127.0.0.1:26379,127.0.0.1:26380"))) {
      // The address holds two sentinel addresses separated by a comma, so this case needs
      // sentinels listening on those local ports.
      assertTrue(executor(sentinelContext).executeWithLock(DUMMY_ENTITY, "S1", (ZLock zLock) -> {
        return zLock.isHeldByCurrentThread();
      }));
    }
  }

  /**
   * Another thread takes the lock, waiting for it if need be, and holds it for 5 s.
   */
  private static void holdElsewhere(final RLock lock) {
    // lock with a lease blocks until the lock is free, then holds it for 5 s, and the lock stays
    // held after the thread ends.
    final Thread holder = new Thread(() -> lock.lock(5, TimeUnit.SECONDS));
    holder.start();
    try {
      // Joining makes sure the lock is held before the caller goes on.
      holder.join();
    } catch (InterruptedException e) {
      // Restores the interrupt flag that catching the exception cleared.
      Thread.currentThread().interrupt();
    }
  }
}
