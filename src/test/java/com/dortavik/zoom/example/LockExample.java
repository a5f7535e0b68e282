/*
 * Starts a Spring context from the annotations on LockExample and takes the qualified LockExecutor
 * bean. For each id on the command line it runs a function under that id's lock and prints what
 * the function returns, then runs a consumer once under a single lock over all the ids. A
 * ZoomLockException from either step is logged and ends the process with status 1.
 */
package com.dortavik.zoom.example;

import com.dortavik.zoom.util.lock.api.ZLock;
import com.dortavik.zoom.util.lock.constants.BeanName;
import com.dortavik.zoom.util.lock.enums.DummyLockEntityName;
import com.dortavik.zoom.util.lock.exception.ZoomLockException;
import com.dortavik.zoom.util.lock.service.LockExecutor;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * A caller of the library: runs a function under each id's lock, then a consumer under one
 * multi-lock over all the ids. Arguments: a DummyLockEntityName and one or more ids.
 */
@Configuration
@ComponentScan("com.dortavik.zoom.util.lock")
@PropertySource("classpath:lock-example.properties")
public class LockExample {

  private static final Logger log = LoggerFactory.getLogger(LockExample.class);

  @Autowired
  @Qualifier(BeanName.ZOOM_UTILS_DEFAULT_LOCK_EXECUTOR)
  private LockExecutor lockExecutor;

  public static void main(final String[] args) {
    // valueOf throws IllegalArgumentException for a name that is not a constant, and a call with
    // no arguments throws ArrayIndexOutOfBoundsException.
    final DummyLockEntityName entityName = DummyLockEntityName.valueOf(args[0]);
    // With only an entity name the list is empty, so the loop over single ids runs no locks.
    final List<String> ids = Arrays.asList(args).subList(1, args.length);

    // Closing the context shuts the Redisson client down, so the JVM can end.
    try (AnnotationConfigApplicationContext context =
        new AnnotationConfigApplicationContext(LockExample.class)) {
      context.getBean(LockExample.class).run(entityName, ids);
    } catch (ZoomLockException e) {
      // The try-with-resources closes the context before this catch runs, so exiting here does not
      // skip the shutdown.
      log.error("Lock failed: {}", e.getMessage());
      System.exit(1);
    }
  }

  private void run(final DummyLockEntityName entityName, final List<String> ids)
      throws ZoomLockException {
    for (String id : ids) {
      final String result =
          lockExecutor.executeWithLock(
              entityName,
              id,
              (ZLock zLock) -> {
                // The values are read inside the function, so the lock is still held when they are
                // reported.
                return String.format(
                    "lock %s held by this thread: %s, remaining lease: %d ms",
                    zLock.getName(), zLock.isHeldByCurrentThread(), zLock.getRemainingTimeToLive());
              });
      System.out.println(result);
    }
    lockExecutor.executeWithLock(
        entityName,
        ids,
        (ZLock zLock) -> {
          System.out.printf(
              "multi-lock %s remaining lease: %d ms%n", zLock.getName(), zLock.getRemainingTimeToLive());
        });
  }
}
