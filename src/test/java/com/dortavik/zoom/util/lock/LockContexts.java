/*
 * Builds and refreshes a lock context whose test overrides come before every other property source
 * and whose example properties come after all of them, then gives tests the qualified executor and
 * a count of the lock keys present in Redis.
 */
package com.dortavik.zoom.util.lock;

import com.dortavik.zoom.util.lock.constants.BeanName;
import com.dortavik.zoom.util.lock.service.LockExecutor;

import java.io.IOException;
import java.util.Map;

import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.BeanFactoryAnnotationUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.io.support.ResourcePropertySource;

/**
 * Starts the Spring context a caller would, on the example's settings with the given overrides,
 * against the Redis that scripts/start-redis.sh starts.
 */
final class LockContexts {

  private LockContexts() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  static AnnotationConfigApplicationContext start(final Map<String, Object> overrides)
      throws IOException {
    final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    // Both sources are added before refresh so that beans created during refresh can see them;
    // addFirst lets the overrides win over every other source, and addLast lets every other source
    // win over the example's file.
    context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", overrides));
    context.getEnvironment().getPropertySources()
        .addLast(new ResourcePropertySource("classpath:lock-example.properties"));
    context.scan("com.dortavik.zoom.util.lock");
    context.refresh();
    // The caller owns the context and must close it.
    return context;
  }

  static LockExecutor executor(final AnnotationConfigApplicationContext context) {
    return BeanFactoryAnnotationUtils.qualifiedBeanOfType(
        context.getBeanFactory(), LockExecutor.class, BeanName.ZOOM_UTILS_DEFAULT_LOCK_EXECUTOR);
  }

  static long existingKeys(final AnnotationConfigApplicationContext context, final String... keys) {
    // countExists returns how many of the keys exist, so 0 shows that a lock's key was removed or
    // never created.
    return context.getBean(RedissonClient.class).getKeys().countExists(keys);
  }
}
