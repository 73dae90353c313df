package com.unity3d.player;

/** Stand-in for the Unity engine's callback that hears asset pack download updates. */
public interface IAssetPackManagerDownloadStatusCallback {
  void onStatusUpdate(String packName, int status, long totalBytes, long bytesDownloaded, int transferProgress, int errorCode);
}
