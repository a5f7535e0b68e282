/*
 * Lists the tunable lock settings, wait time and lease time in milliseconds, each with its
 * property key, default value and value type, for the shared configuration utilities. Defaults are
 * stored as strings. Each raw default is handed to AppConfigUtils.validate when the enum constants
 * are created.
 */
package com.dortavik.zoom.util.lock.enums;

import com.dortavik.zoom.util.configUtility.enums.AppConfig;
import com.dortavik.zoom.util.configUtility.enums.ValueClassName;
import com.dortavik.zoom.util.configUtility.util.AppConfigUtils;
import com.dortavik.zoom.util.lock.constants.LockUtilityConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;

public enum LockUtilityConfig implements AppConfig {

  WAIT_TIME_MILLIS(
      LockUtilityConstants.WAIT_TIME_MILLIS_PROPERTY_KEY,
      LockUtilityConstants.DEFAULT_WAIT_TIME_MILLIS,
      ValueClassName.LONG),
  LEASE_TIME_MILLIS(
      LockUtilityConstants.LEASE_TIME_MILLIS_PROPERTY_KEY,
      LockUtilityConstants.DEFAULT_LEASE_TIME_MILLIS,
      ValueClassName.LONG);

  private static final Logger log = LoggerFactory.getLogger(LockUtilityConfig.class);

  @NonNull private final String propertyKey;
  @NonNull private final String defaultValue;
  @NonNull private final ValueClassName valueClassName;

  /**
   * This runs once per constant during enum initialization, and the validation receives the
   * original Object default rather than its string copy.
   */
  LockUtilityConfig(
      @NonNull final String propertyKey,
      @NonNull final Object defaultValue,
      @NonNull final ValueClassName valueClassName) {
    this.propertyKey = propertyKey;
    // String.valueOf turns a Long default such as 100L into "100", the same string form that
    // property values take in the configuration maps.
    this.defaultValue = String.valueOf(defaultValue);
    this.valueClassName = valueClassName;

    // Validate the default value based on the value class name
    AppConfigUtils.validate(this.name(), valueClassName, defaultValue);
  }

  @Override
  @NonNull
  public String getPropertyKey() {
    return propertyKey;
  }

  @Override
  @NonNull
  public String getDefaultValue() {
    return defaultValue;
  }

  @Override
  @NonNull
  public ValueClassName getValueClassName() {
    return valueClassName;
  }
}
