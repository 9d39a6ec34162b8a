package com.zalnevik.ecpatches.runtime;

enum WitcheryVillagesToroGuardDecision {

  /** Leave the spawn alone. */
  LEAVE,

  /** Cancel the spawn once a replacement has spawned. */
  REPLACE,

  /** Always cancel the spawn. */
  SUPPRESS;

  /**
   * Leaves the spawn alone unless replacement is on and the province owns the manager; otherwise
   * replaces when a known lord exists and suppresses when not.
   */
  static WitcheryVillagesToroGuardDecision forSpawn(
      boolean replacementSpawnEnabled, boolean provinceOwnsManager, boolean knownLordExists) {
    if (!replacementSpawnEnabled || !provinceOwnsManager) {
      return LEAVE;
    }
    return knownLordExists ? REPLACE : SUPPRESS;
  }

  /**
   * REPLACE cancels only once the replacement has actually spawned.
   */
  boolean cancelsAfterSpawn(boolean replacementSpawned) {
    return this == SUPPRESS || (this == REPLACE && replacementSpawned);
  }
}
