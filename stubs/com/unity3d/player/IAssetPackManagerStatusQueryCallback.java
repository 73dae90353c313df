package com.unity3d.player;

/** Stand-in for the Unity engine's callback that hears an asset pack status query's answer. */
public interface IAssetPackManagerStatusQueryCallback {
  void onStatusResult(long totalBytes, String[] packNames, int[] statuses, int[] errorCodes);
}
