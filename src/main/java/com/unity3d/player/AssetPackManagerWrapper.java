/*
 * Bridges asset pack requests to the Play Core AssetPackManager and turns its asynchronous Tasks
 * and state updates into callbacks. Each callback is posted on the Looper of the thread that made
 * the request. A single lazily created instance owns the manager, a set of pack names still being
 * fetched, and at most one shared StateUpdateListener. Download requests first query each pack's
 * state. Packs not yet in status 4, 5 or 0 are fetched and tracked, and the shared listener
 * reports their progress until the tracked set empties, at which point it is unregistered. Status
 * queries, cellular-data confirmation, removal, cancellation and location lookups pass straight to
 * the manager.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackException;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AssetPackManagerWrapper implements d {
  /**
   * Set once by getInstance. It is also the monitor that guards stateListener and pendingPacks in
   * startDownload and StateUpdateListener.handleState.
   */
  private static AssetPackManagerWrapper instance;

  private AssetPackManager assetPackManager;
  /**
   * Shared listener for packs fetched through startDownload. It is null while nothing is being
   * tracked, is created on the first fetch, and is cleared once pendingPacks empties.
   */
  private StateUpdateListener stateListener;
  /**
   * Names of fetched packs not yet seen in status 4, 5 or 0. A duplicate name is held once, so one
   * final update clears it.
   */
  private HashSet<String> pendingPacks;

  // Walks the cause chain for an AssetPackException error code; -100 if none is found.
  private static int getErrorCode(Throwable throwable) {
    // The argument must be non-null: it is tested first and then replaced by its cause until the
    // chain ends.
    do {
      if (throwable instanceof AssetPackException)
        return ((AssetPackException) throwable).getErrorCode();
      throwable = throwable.getCause();
    } while (throwable != null);
    return -100;
  }

  /**
   * Captures the calling thread's Looper at construction, so the confirmation result is delivered
   * on that thread.
   */
  private static final class MobileDataConfirmationListener implements OnSuccessListener<Integer> {
    private IAssetPackManagerMobileDataConfirmationCallback callback;
    private Looper looper;
    private static final class ConfirmationResultRunnable implements Runnable {
      private IAssetPackManagerMobileDataConfirmationCallback callback;
      private boolean confirmed;

      ConfirmationResultRunnable(IAssetPackManagerMobileDataConfirmationCallback callback, boolean confirmed) {
        this.callback = callback;
        this.confirmed = confirmed;
      }

      public final void run() {
        callback.onMobileDataConfirmationResult(confirmed);
      }
    }

    public MobileDataConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback callback) {
      this.callback = callback;
      looper = Looper.myLooper();
    }

    // RESULT_OK means the user accepted the cellular data download.
    private void postResult(Integer resultCode) {
      if (callback != null) {
        // For example, a result code equal to Activity.RESULT_OK posts true, and any other code,
        // such as RESULT_CANCELED, posts false.
        new Handler(looper).post(new ConfirmationResultRunnable(callback, resultCode == Activity.RESULT_OK));
      }
    }

    @Override
    public final void onSuccess(Integer result) {
      postResult(result);
    }
  }

  /**
   * An inner (not static) class, so handleState can reach the wrapper's pendingPacks and
   * stateListener. All of its posts go to the one Looper fixed when it is built.
   */
  private final class StateUpdateListener implements AssetPackStateUpdateListener {
    private Looper looper;
    private HashSet<IAssetPackManagerDownloadStatusCallback> callbacks = new HashSet<>();

    public StateUpdateListener(IAssetPackManagerDownloadStatusCallback callback) {
      this(callback, Looper.myLooper());
    }

    /**
     * Used by startDownload, which passes the Looper captured by the DownloadStatusListener that
     * asked for the fetch.
     */
    public StateUpdateListener(IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
      callbacks.add(callback);
      this.looper = looper;
    }

    /**
     * Posts a shallow copy, so an addCallback on another thread cannot change the set while the
     * runnable iterates over it.
     */
    private static Set<IAssetPackManagerDownloadStatusCallback> copySet(HashSet<IAssetPackManagerDownloadStatusCallback> callbacks) {
      return (Set<IAssetPackManagerDownloadStatusCallback>) callbacks.clone();
    }

    private synchronized void handleState(AssetPackState state) {
      // Statuses 4, 5 and 0 end tracking for a pack. For example, with pendingPacks {A, B}, an
      // update for A with status 4 leaves {B} and keeps the listener; a later one for B empties
      // the set and unregisters it. The current update is still posted below.
      if (state.status() == 4 || state.status() == 5 || state.status() == 0) {
        synchronized (instance) {
          pendingPacks.remove(state.name());
          if (pendingPacks.isEmpty()) {
            // a(Object) unregisters the listener. Nulling the field makes the next startDownload
            // register a fresh listener.
            a(stateListener);
            stateListener = null;
          }
        }
      }
      // With no callbacks there is nothing to post, but the pack bookkeeping above has already
      // run.
      if (callbacks.size() == 0)
        return;
      new Handler(looper).post(new StatusUpdateRunnable(copySet(callbacks),
          state.name(), state.status(), state.totalBytesToDownload(),
          state.bytesDownloaded(), state.transferProgressPercentage(), state.errorCode()));
    }

    public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback callback) {
      callbacks.add(callback);
    }

    public final void onStateUpdate(AssetPackState state) {
      handleState(state);
    }
  }

  /**
   * Fans one status snapshot out to every callback in its set, on the thread whose Handler runs
   * it.
   */
  private static final class StatusUpdateRunnable implements Runnable {
    private int errorCode;
    private Set<IAssetPackManagerDownloadStatusCallback> callbacks;
    private String packName;
    private int progress;
    private long totalBytes;
    private int status;
    private long bytesDownloaded;

    StatusUpdateRunnable(Set<IAssetPackManagerDownloadStatusCallback> callbacks, String packName, int status, long totalBytes, long bytesDownloaded, int progress, int errorCode) {
      this.callbacks = callbacks;
      this.packName = packName;
      this.status = status;
      this.totalBytes = totalBytes;
      this.bytesDownloaded = bytesDownloaded;
      this.progress = progress;
      this.errorCode = errorCode;
    }

    public final void run() {
      for (IAssetPackManagerDownloadStatusCallback callback : callbacks)
        callback.onStatusUpdate(packName, status, totalBytes, bytesDownloaded, progress, errorCode);
    }
  }

  /**
   * Handles the getPackStates result for one pack passed to a(String[], callback) and decides
   * whether to fetch the pack or report its status right away.
   */
  private static final class DownloadStatusListener implements OnCompleteListener<AssetPackStates> {
    private IAssetPackManagerDownloadStatusCallback callback;
    private Looper looper;
    private String packName;

    public DownloadStatusListener(IAssetPackManagerDownloadStatusCallback callback, String packName) {
      this.callback = callback;
      looper = Looper.myLooper();
      this.packName = packName;
    }

    private void postStatus(String name, int status, int errorCode, long totalBytes) {
      // Only status 4 reports full progress. For example, status 4 with 5000 total bytes reports
      // 5000 of 5000; any other status reports 0 bytes. This path always posts 0 as the progress
      // percentage.
      long bytesDownloaded = status == 4 ? totalBytes : 0;
      new Handler(looper).post(new StatusUpdateRunnable(Collections.singleton(callback), name, status, totalBytes, bytesDownloaded, 0, errorCode));
    }

    public final void onComplete(Task<AssetPackStates> task) {
      AssetPackStates result;
      try {
        // getResult throws RuntimeExecutionException when the Task failed. The failure is reported
        // for the requested pack as status 0, with the error code found in the cause chain.
        result = task.getResult();
      } catch (RuntimeExecutionException re) {
        postStatus(packName, 0, getErrorCode(re), 0L);
        return;
      }
      Map<String, AssetPackState> stateMap = result.packStates();
      // An empty state map posts nothing, so the callback gets no report for this pack.
      if (stateMap.size() == 0)
        return;
      for (AssetPackState state : stateMap.values()) {
        // Packs still in progress are fetched and tracked; finished ones are reported directly.
        if (state.errorCode() == 0 && state.status() != 4 && state.status() != 5 && state.status() != 0)
          instance.startDownload(state.name(), callback, looper);
        else
          postStatus(state.name(), state.status(), state.errorCode(), result.totalBytes());
      }
    }
  }

  /**
   * Delivers one combined status result, for all names passed to a(String[], callback), on the
   * requesting thread's Looper.
   */
  private static final class StatusQueryListener implements OnCompleteListener<AssetPackStates> {
    private IAssetPackManagerStatusQueryCallback callback;
    private Looper looper;
    private String[] packNames;
    private static final class StatusQueryResultRunnable implements Runnable {
      private int[] errorCodes;
      private String[] packNames;
      private int[] statuses;
      private IAssetPackManagerStatusQueryCallback callback;
      private long totalBytes;

      StatusQueryResultRunnable(IAssetPackManagerStatusQueryCallback callback, long totalBytes, String[] packNames, int[] statuses, int[] errorCodes) {
        this.callback = callback;
        this.totalBytes = totalBytes;
        this.packNames = packNames;
        this.statuses = statuses;
        this.errorCodes = errorCodes;
      }

      public final void run() {
        callback.onStatusResult(totalBytes, packNames, statuses, errorCodes);
      }
    }

    public StatusQueryListener(IAssetPackManagerStatusQueryCallback callback, String[] packNames) {
      this.callback = callback;
      looper = Looper.myLooper();
      this.packNames = packNames;
    }

    public final void onComplete(Task<AssetPackStates> task) {
      // With a null callback both the result and any failure are ignored.
      if (callback == null)
        return;
      AssetPackStates result;
      try {
        result = task.getResult();
      } catch (RuntimeExecutionException re) {
        String message = re.getMessage();
        // Report only the pack named in the error message, if any; otherwise all queried packs.
        for (String packName : packNames) {
          if (message.contains(packName)) {
            new Handler(looper).post(new StatusQueryResultRunnable(callback,
                0L, new String[] { packName }, new int[] { 0 }, new int[] { getErrorCode(re) }));
            return;
          }
        }
        // Fallback: every queried pack gets status 0 and the same error code from the cause chain.
        int[] statuses = new int[packNames.length];
        int[] errorCodes = new int[packNames.length];
        for (int i = 0; i < packNames.length; i++) {
          statuses[i] = 0;
          errorCodes[i] = getErrorCode(re);
        }
        new Handler(looper).post(new StatusQueryResultRunnable(callback, 0L, packNames, statuses, errorCodes));
        return;
      }
      Map<String, AssetPackState> stateMap = result.packStates();
      // The arrays are filled in the map's iteration order, so names, statuses and error codes
      // share indices, though their order need not match packNames.
      int size = stateMap.size();
      String[] names = new String[size];
      int[] statuses = new int[size];
      int[] errorCodes = new int[size];
      int idx = 0;
      for (AssetPackState state : stateMap.values()) {
        names[idx] = state.name();
        statuses[idx] = state.status();
        errorCodes[idx] = state.errorCode();
        idx++;
      }
      new Handler(looper).post(new StatusQueryResultRunnable(callback, result.totalBytes(), names, statuses, errorCodes));
    }
  }

  /**
   * Lazy creation without locking. The Context is used only on the first call; later calls ignore
   * it.
   */
  public static d getInstance(Context context) {
    if (instance == null) instance = new AssetPackManagerWrapper(context);
      return instance;
  }

  private AssetPackManagerWrapper(Context context) {
    if (instance != null)
        throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
    assetPackManager = AssetPackManagerFactory.getInstance(context);
    pendingPacks = new HashSet<>();
  }

  /**
   * Called for packs that are not yet finished. Under the instance lock it either registers the
   * shared listener with this callback and Looper or adds the callback to the existing listener; a
   * joining callback is served on that listener's Looper, not the one passed here.
   */
  private void startDownload(String packName, IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
    synchronized (instance) {
        if (stateListener == null) {
            stateListener = new StateUpdateListener(callback, looper);
            assetPackManager.registerListener(stateListener);
        } else
            stateListener.addCallback(callback);
        // The pack is recorded before the fetch starts, so it is tracked by the time updates for
        // it can be handled.
        pendingPacks.add(packName);
        assetPackManager.fetch(Collections.singletonList(packName));
    }
  }

  @Override
  public final Object a(IAssetPackManagerDownloadStatusCallback callback) {
    StateUpdateListener sl = new StateUpdateListener(callback);
    assetPackManager.registerListener(sl);
    return sl;
  }

  @Override
  public final String a(String name) {
    AssetPackLocation loc = assetPackManager.getPackLocation(name);
    // The empty string stands for "no location returned by the manager".
    if (loc == null) return "";
      return loc.assetsPath();
  }

  @Override
  public final void a(Object stateListener) {
    // Any other object, including null, is ignored.
    if (stateListener instanceof StateUpdateListener)
        assetPackManager.unregisterListener((StateUpdateListener) stateListener);
  }

  @Override
  public final void a(String[] packNames, IAssetPackManagerDownloadStatusCallback callback) {
    // One getPackStates query per pack, each with its own listener, so a failure is reported for
    // that pack alone.
    for (String packName : packNames) {
      assetPackManager.getPackStates(Collections.singletonList(packName)).addOnCompleteListener(new DownloadStatusListener(callback, packName));
    }
  }

  @Override
  public final void b(String packName) {
    assetPackManager.removePack(packName);
  }

  @Override
  public final void a(String[] packNames) {
    assetPackManager.cancel(Arrays.asList(packNames));
  }

  @Override
  public final void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback) {
    assetPackManager.showCellularDataConfirmation(activity).addOnSuccessListener(new MobileDataConfirmationListener(callback));
  }

  @Override
  public final void a(String[] packNames, IAssetPackManagerStatusQueryCallback callback) {
    // One query for all names, answered by a single StatusQueryListener.
    assetPackManager.getPackStates(Arrays.asList(packNames)).addOnCompleteListener(new StatusQueryListener(callback, packNames));
  }
}
