package com.dortavik.zoom.util.configUtility.enums;

import java.util.function.Function;

/**
 * The class a config value is converted to, with the parser that turns its string form into it.
 */
public enum ValueClassName {
  LONG(Long::valueOf);

  private final Function<String, Object> parser;

  ValueClassName(final Function<String, Object> parser) {
    this.parser = parser;
  }

  /**
   * Throws IllegalArgumentException when the value is not of this class.
   */
  public Object parse(final String value) {
    return parser.apply(value);
  }
}
