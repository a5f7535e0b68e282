package com.dortavik.zoom.util.configUtility.util;

import static com.dortavik.zoom.util.configUtility.constants.ConfigUtilityConstants.INVALID_CONFIG_VALUE;
import static com.dortavik.zoom.util.configUtility.constants.ConfigUtilityConstants.PROPERTY_KEY_SEPARATOR;

import com.dortavik.zoom.util.configUtility.enums.AppConfig;
import com.dortavik.zoom.util.configUtility.enums.ValueClassName;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves config values from properties keyed relative to their prefix: "wait.millis" for all
 * entities, "dummy_entity.wait.millis" for one.
 */
public final class AppConfigUtils {

  private static final Logger log = LoggerFactory.getLogger(AppConfigUtils.class);

  private AppConfigUtils() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  /**
   * A default that does not fit its value class is a programming error, so it fails unchecked.
   */
  public static void validate(
      final String name, final ValueClassName valueClassName, final Object defaultValue) {
    try {
      valueClassName.parse(String.valueOf(defaultValue));
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException(String.format(INVALID_CONFIG_VALUE, defaultValue, name), e);
    }
  }

  /**
   * The values that the properties set for all entities.
   */
  public static Map<AppConfig, String> createConfigMap(
      final Map<String, String> properties, final AppConfig[] configs) {
    return collectValues(properties, configs, "");
  }

  /**
   * The values that the properties set for one entity.
   */
  public static Map<AppConfig, String> createConfigMap(
      final Map<String, String> properties, final AppConfig[] configs, final String entityName) {
    return collectValues(properties, configs, entityName + PROPERTY_KEY_SEPARATOR);
  }

  /**
   * The entity's values win over the base values; configs in neither fall back to their defaults.
   */
  public static Map<AppConfig, String> combineConfigMaps(
      final Map<AppConfig, String> entityConfigMap, final Map<AppConfig, String> baseConfigMap) {
    final Map<AppConfig, String> combined = new HashMap<>(baseConfigMap);
    combined.putAll(entityConfigMap);
    log.debug("Resolved config values {}", combined);
    return combined;
  }

  private static Map<AppConfig, String> collectValues(
      final Map<String, String> properties, final AppConfig[] configs, final String keyPrefix) {
    final Map<AppConfig, String> configMap = new HashMap<>();
    for (AppConfig config : configs) {
      final String value = properties.get(keyPrefix + config.getPropertyKey());
      if (value != null) {
        configMap.put(config, value);
      }
    }
    return configMap;
  }
}
