package com.dortavik.zoom.util.configUtility.constants;

public final class ConfigUtilityConstants {

  /**
   * Joins a property prefix, an entity name and a config's key, as in "lock.dummy_entity.wait.millis".
   */
  public static final String PROPERTY_KEY_SEPARATOR = ".";

  /**
   * Takes the value, then the config's name.
   */
  public static final String INVALID_CONFIG_VALUE = "Invalid value %s for config %s";

  private ConfigUtilityConstants() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }
}
