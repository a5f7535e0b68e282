/*
 * Resolves lock settings and creates Redisson locks for the executor. Properties under the lock
 * prefix are read once at construction and turned into a global config map. On each call,
 * overrides keyed by the lower-cased entity name are combined with that map before LockUtils runs
 * the callback with the lock. A single id becomes a fair lock named by LockUtils.getLockName, and
 * a list of ids becomes one multi-lock over those fair locks.
 */
package com.dortavik.zoom.util.lock.service.impl;

import static com.dortavik.zoom.util.lock.constants.LockUtilityConstants.LOCK_PROPERTY_PREFIX;

import com.dortavik.zoom.util.configUtility.enums.AppConfig;
import com.dortavik.zoom.util.configUtility.util.AppConfigUtils;
import com.dortavik.zoom.util.configUtility.util.EnvironmentPropertyUtils;
import com.dortavik.zoom.util.lock.api.ZLock;
import com.dortavik.zoom.util.lock.enums.LockEntityName;
import com.dortavik.zoom.util.lock.enums.LockUtilityConfig;
import com.dortavik.zoom.util.lock.exception.ZoomLockException;
import com.dortavik.zoom.util.lock.service.LockExecutorHelper;
import com.dortavik.zoom.util.lock.util.LockUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.validation.constraints.NotBlank;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Service;

@Service
@Qualifier("zoomUtilsLockExecutorHelper")
public class LockExecutorHelperImpl implements LockExecutorHelper {

  private static final Logger log = LoggerFactory.getLogger(LockExecutorHelperImpl.class);

  /**
   * Raw lock properties read at startup, kept so that per-entity overrides can be resolved again
   * on every call.
   */
  private final Map<String, String> properties;
  /**
   * Settings resolved without an entity qualifier, combined with the per-entity settings on each
   * call.
   */
  private final Map<AppConfig, String> appConfigMap;
  private final RedissonClient redissonClient;

  @Autowired
  public LockExecutorHelperImpl(
      final Environment environment,
      @Qualifier("zoomUtilsRedissonClient") RedissonClient redissonClient) {

    // Reads only the lock-prefixed properties for the keys that LockUtilityConfig declares.
    this.properties =
        EnvironmentPropertyUtils.readProperties(
            environment, LOCK_PROPERTY_PREFIX, LockUtilityConfig.values());

    // Built once here, while the per-entity maps are rebuilt inside every executeWithLock call.
    this.appConfigMap = AppConfigUtils.createConfigMap(properties, LockUtilityConfig.values());
    this.redissonClient = redissonClient;
  }

  /**
   * The entity name is lower-cased with Locale.ROOT, so DUMMY_ENTITY always looks up dummy_entity
   * overrides whatever the JVM's default locale is.
   */
  @Override
  public <R> R executeWithLock(
      LockEntityName lockEntityName, ZLock zLock, Function<ZLock, ? extends R> function)
      throws ZoomLockException {

    // Create a map that contains the resolved overrides for a specific lock entity name.
    final Map<AppConfig, String> lockConfigMap =
        AppConfigUtils.createConfigMap(
            properties, LockUtilityConfig.values(), lockEntityName.name().toLowerCase(Locale.ROOT));

    // Resolve the Config Values.
    final Map<AppConfig, String> finalConfigMap =
        AppConfigUtils.combineConfigMaps(lockConfigMap, appConfigMap);

    return LockUtils.executeWithLock(zLock, finalConfigMap, function);
  }

  @Override
  public RLock getRedissonLockFromEntityIdList(
      @NotBlank final String serviceName,
      @NonNull final LockEntityName lockEntityName,
      @NonNull final List<String> lockEntityIds) {
    // Fair locks are collected in the same order as lockEntityIds; a duplicate id yields two lock
    // objects for the same name.
    List<RLock> redissonLockListForEntityIdList = new ArrayList<>();
    lockEntityIds.forEach(
        id -> {
          redissonLockListForEntityIdList.add(
              getRedissonLockFromEntityId(serviceName, lockEntityName, id));
        });

    // toArray(new RLock[0]) sizes the array to the list, and the resulting multi-lock counts as
    // acquired only once all of its member locks are held.
    return redissonClient.getMultiLock(redissonLockListForEntityIdList.toArray(new RLock[0]));
  }

  @Override
  public RLock getRedissonLockFromEntityId(
      final String serviceName, final LockEntityName lockEntityName, final String lockEntityId) {

    // For a list of ids this runs once per id, so the info log prints one line per id.
    final String lockName = LockUtils.getLockName(serviceName, lockEntityName, lockEntityId);
    log.info("Got FairLock with name {}", lockName);
    // getFairLock only returns a handle; nothing is locked until tryLock is called on the
    // ZRedissonFairLock that wraps it.
    return redissonClient.getFairLock(lockName);
  }
}
