package com.google.android.play.core.assetpacks;

/** Stand-in for Play asset delivery's AssetPackException: a failed request and its error code. */
public class AssetPackException extends Exception {
  private final int errorCode;

  AssetPackException(int errorCode, String message) {
    super(message + " (error " + errorCode + ")");
    this.errorCode = errorCode;
  }

  /** One of Play asset delivery's AssetPackErrorCode values. */
  public int getErrorCode() { return errorCode; }
}
