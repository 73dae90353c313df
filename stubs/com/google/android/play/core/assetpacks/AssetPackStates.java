package com.google.android.play.core.assetpacks;

import java.util.Map;

/** Stand-in for Play asset delivery's AssetPackStates: the states of the queried packs by name. */
public final class AssetPackStates {
  private final long totalBytes;
  private final Map<String, AssetPackState> packStates;

  AssetPackStates(long totalBytes, Map<String, AssetPackState> packStates) {
    this.totalBytes = totalBytes;
    this.packStates = packStates;
  }

  /** The size of all queried packs. */
  public long totalBytes() { return totalBytes; }

  public Map<String, AssetPackState> packStates() { return packStates; }
}
