package com.google.android.play.core.assetpacks;

import android.content.Context;

/** Stand-in for Play asset delivery's AssetPackManagerFactory: makes the app's AssetPackManager. */
public final class AssetPackManagerFactory {
  public static AssetPackManager getInstance(Context context) {
    return new AssetPackManager(context);
  }
}
