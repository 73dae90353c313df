package com.unity3d.player;

/** Stand-in for the Unity engine's callback that hears the answer to the cellular-data dialog. */
public interface IAssetPackManagerMobileDataConfirmationCallback {
  void onMobileDataConfirmationResult(boolean confirmed);
}
