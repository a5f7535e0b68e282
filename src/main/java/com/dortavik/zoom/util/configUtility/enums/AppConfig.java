package com.dortavik.zoom.util.configUtility.enums;

import static com.dortavik.zoom.util.configUtility.constants.ConfigUtilityConstants.INVALID_CONFIG_VALUE;

import com.dortavik.zoom.util.configUtility.exception.ZoomConfigException;

import java.util.Map;

/**
 * Implemented by enums of settings: each pairs a property key with a default and the class that
 * its values convert to.
 */
public interface AppConfig {

  String name();
  String getPropertyKey();
  String getDefaultValue();
  ValueClassName getValueClassName();

  /**
   * The map's value for this config, else its default, as the given type; a value that does not
   * convert, or a type other than the value class, throws.
   */
  default <T> T fetchValue(final Map<AppConfig, String> configMap, final Class<T> type)
      throws ZoomConfigException {
    final String value = configMap.getOrDefault(this, getDefaultValue());
    try {
      return type.cast(getValueClassName().parse(value));
    } catch (IllegalArgumentException | ClassCastException e) {
      throw new ZoomConfigException(String.format(INVALID_CONFIG_VALUE, value, name()), e);
    }
  }
}
