package com.google.android.play.core.assetpacks;

/** Stand-in for Play asset delivery's AssetPackLocation: where an installed pack's assets are. */
public final class AssetPackLocation {
  private final String assetsPath;

  AssetPackLocation(String assetsPath) { this.assetsPath = assetsPath; }

  public String assetsPath() { return assetsPath; }
}
