/*
 * Sample LockEntityName values, each usable as the entity type passed to the lock executor.
 */
package com.dortavik.zoom.util.lock.enums;

public enum DummyLockEntityName implements LockEntityName {
  DUMMY_ENTITY,
  ANOTHER_DUMMY_ENTITY
}
