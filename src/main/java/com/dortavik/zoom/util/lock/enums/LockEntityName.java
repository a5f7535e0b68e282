/*
 * Names a kind of locked entity; an enum satisfies it through its built-in name().
 */
package com.dortavik.zoom.util.lock.enums;

import org.springframework.lang.NonNull;

public interface LockEntityName {
  @NonNull
  String name();
}
