package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's interface d: the asset pack calls the engine makes on
 * AssetPackManagerWrapper.
 */
interface d {
  Object a(IAssetPackManagerDownloadStatusCallback callback);

  String a(String name);

  void a(Object stateListener);

  void a(String[] packNames, IAssetPackManagerDownloadStatusCallback callback);

  void b(String packName);

  void a(String[] packNames);

  void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);

  void a(String[] packNames, IAssetPackManagerStatusQueryCallback callback);
}
