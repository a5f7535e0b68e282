package com.dortavik.zoom.util.configUtility.util;

import static com.dortavik.zoom.util.configUtility.constants.ConfigUtilityConstants.PROPERTY_KEY_SEPARATOR;

import com.dortavik.zoom.util.configUtility.enums.AppConfig;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Environment;

/**
 * Reads config properties from a Spring Environment. Entity names are not known in advance, so
 * every property under the prefix that ends in a config's key is read.
 */
public final class EnvironmentPropertyUtils {

  private static final Logger log = LoggerFactory.getLogger(EnvironmentPropertyUtils.class);

  private EnvironmentPropertyUtils() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  /**
   * Keys are returned without the prefix, as in "dummy_entity.wait.millis"; each value is the
   * environment's, so the property source of highest precedence wins.
   */
  public static Map<String, String> readProperties(
      final Environment environment, final String prefix, final AppConfig[] configs) {
    final String start = prefix + PROPERTY_KEY_SEPARATOR;
    final Map<String, String> properties =
        ((ConfigurableEnvironment) environment)
            .getPropertySources().stream()
                .filter(EnumerablePropertySource.class::isInstance)
                .flatMap(source -> Arrays.stream(((EnumerablePropertySource<?>) source).getPropertyNames()))
                .filter(name -> name.startsWith(start) && endsInKey(name, configs))
                .distinct()
                .collect(Collectors.toMap(name -> name.substring(start.length()), environment::getProperty));
    log.info("Read {} properties: {}", prefix, properties);
    return properties;
  }

  private static boolean endsInKey(final String name, final AppConfig[] configs) {
    return Arrays.stream(configs)
        .anyMatch(config -> name.endsWith(PROPERTY_KEY_SEPARATOR + config.getPropertyKey()));
  }
}
