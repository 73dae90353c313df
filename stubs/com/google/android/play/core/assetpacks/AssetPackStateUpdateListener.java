package com.google.android.play.core.assetpacks;

/**
 * Stand-in for Play asset delivery's AssetPackStateUpdateListener. The state is an AssetPackState;
 * the parameter is Object because the caller implements onStateUpdate(Object).
 */
public interface AssetPackStateUpdateListener {
  void onStateUpdate(Object state);
}
