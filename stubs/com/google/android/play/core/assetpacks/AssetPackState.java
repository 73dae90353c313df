/*
 * Holds one pack's status and download counts, fixed at construction and only read back.
 */
package com.google.android.play.core.assetpacks;

/** Stand-in for Play asset delivery's AssetPackState: one pack's state as AssetPackManager reports it. */
public final class AssetPackState {
  private final String name;
  private final int status, errorCode, transferProgressPercentage;
  private final long bytesDownloaded, totalBytesToDownload;

  AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, int transferProgressPercentage) {
    this.name = name;
    this.status = status;
    this.errorCode = errorCode;
    this.bytesDownloaded = bytesDownloaded;
    this.totalBytesToDownload = totalBytesToDownload;
    this.transferProgressPercentage = transferProgressPercentage;
  }

  public String name() { return name; }

  public int status() { return status; }

  public int errorCode() { return errorCode; }

  public long bytesDownloaded() { return bytesDownloaded; }

  public long totalBytesToDownload() { return totalBytesToDownload; }

  public int transferProgressPercentage() { return transferProgressPercentage; }
}
