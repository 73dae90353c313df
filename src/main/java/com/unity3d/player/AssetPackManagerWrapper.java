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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Single wrapper around the Play asset pack manager. Each result is posted to the looper of the
 * thread that made the request. The shared download state (stateListener, pendingPacks) is changed
 * only while holding the lock on instance.
 */
final class AssetPackManagerWrapper implements d {
  private static AssetPackManagerWrapper instance;

  private AssetPackManager assetPackManager;
  /**
   * Shared listener for packs started through startDownload. It is null whenever no such pack is
   * pending.
   */
  private Object stateListener;
  /**
   * Packs fetched by startDownload that have not yet reported status 4, 5 or 0. When this set
   * empties, the shared listener is unregistered.
   */
  private HashSet pendingPacks;

  // Walks the cause chain for an AssetPackException error code; -100 if none is found.
  private static int getErrorCode2(Throwable throwable) {
    // The argument must not be null, because the first pass reads it before the loop test runs.
    do {
      if (throwable instanceof AssetPackException)
        return ((AssetPackException) throwable).getErrorCode();
      throwable = throwable.getCause();
    } while (throwable != null);
    return -100;
  }

  /**
   * Passes the outcome of the cellular-data dialog to the callback on the looper that was current
   * when this listener was created.
   */
  private static final class MobileDataConfirmationListener implements OnSuccessListener {
    private IAssetPackManagerMobileDataConfirmationCallback callback;
    private Looper looper;
    private static final class ConfirmationResultRunnable implements Runnable {
      private IAssetPackManagerMobileDataConfirmationCallback callback;
      private boolean confirmed;

      ConfirmationResultRunnable(IAssetPackManagerMobileDataConfirmationCallback callback1, boolean confirmed1) {
        callback = callback1;
        confirmed = confirmed1;
      }

      public final void run() {
        callback.onMobileDataConfirmationResult(confirmed);
      }
    }

    public MobileDataConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback callback1) {
      callback = callback1;
      // The looper is captured here, so the listener must be built on a thread that has one.
      looper = Looper.myLooper();
    }

    // A result code of -1 means the user accepted the cellular data download.
    private void postResult(Integer i) {
      if (callback != null) {
        // With a null callback the result is dropped.
        new Handler(looper).post(new ConfirmationResultRunnable(callback, i.intValue() == -1));
      }
    }

    @Override
    public final void onSuccess(Object result) {
      postResult((Integer) result);
    }
  }

  /**
   * Forwards every state update to all of its callbacks on a single looper. It is non-static so
   * that it can clear the wrapper's pending-pack bookkeeping.
   */
  private final class StateUpdateListener implements AssetPackStateUpdateListener {
    private Looper looper;
    /**
     * Because this is a set, a callback added twice is still called only once per update.
     */
    private HashSet callbacks = new HashSet();

    public StateUpdateListener(IAssetPackManagerDownloadStatusCallback callback) {
      this(callback, Looper.myLooper());
    }

    public StateUpdateListener(IAssetPackManagerDownloadStatusCallback callback, Looper looper1) {
      callbacks.add(callback);
      looper = looper1;
    }

    private static Set copySet(HashSet callbacks) {
      // The posted runnable iterates this snapshot, so addCallback can keep changing the live set
      // meanwhile.
      return (Set) callbacks.clone();
    }

    private synchronized void handleState(AssetPackState state) {
      // Statuses 4, 5 and 0 end tracking of a pack. Any listener, including one returned by
      // a(callback), prunes pendingPacks here.
      if (state.status() == 4 || state.status() == 5 || state.status() == 0) {
        synchronized (instance) {
          pendingPacks.remove(state.name());
          if (pendingPacks.isEmpty()) {
            // This unregisters the shared listener, which need not be this one. The next
            // startDownload then registers a fresh listener.
            a(stateListener);
            stateListener = null;
          }
        }
      }
      // The bookkeeping above runs even when there is nobody to notify.
      if (callbacks.size() == 0)
        return;
      new Handler(looper).post(new StatusUpdateRunnable(copySet(callbacks),
          state.name(), state.status(), state.totalBytesToDownload(),
          state.bytesDownloaded(), state.transferProgressPercentage(), state.errorCode()));
    }

    public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback callback) {
      callbacks.add(callback);
    }

    public final void onStateUpdate(Object state) {
      handleState((AssetPackState) state);
    }
  }

  /**
   * Delivers one update to every callback in the set, in the set's iteration order.
   */
  private static final class StatusUpdateRunnable implements Runnable {
    private int errorCode;
    private Set callbacks;
    private String packName;
    private int progress;
    private long totalBytes;
    private int status;
    private long bytesDownloaded;

    StatusUpdateRunnable(Set callbacks1, String packName1, int status1, long totalBytes1, long bytesDownloaded1, int progress1, int errorCode1) {
      callbacks = callbacks1;
      packName = packName1;
      status = status1;
      totalBytes = totalBytes1;
      bytesDownloaded = bytesDownloaded1;
      progress = progress1;
      errorCode = errorCode1;
    }

    public final void run() {
      for (IAssetPackManagerDownloadStatusCallback callback: (Set<IAssetPackManagerDownloadStatusCallback>) callbacks)
        callback.onStatusUpdate(packName, status, totalBytes, bytesDownloaded, progress, errorCode);
    }
  }

  /**
   * Handles the single-pack state query issued by a(String[], callback) for packName.
   */
  private static final class DownloadStatusListener implements OnCompleteListener {
    private IAssetPackManagerDownloadStatusCallback callback;
    private Looper looper;
    private String packName;

    public DownloadStatusListener(IAssetPackManagerDownloadStatusCallback callback1, String s) {
      callback = callback1;
      looper = Looper.myLooper();
      packName = s;
    }

    private void postStatus(String name, int status, int errorCode, long totalBytes) {
      // Only status 4 reports bytesDownloaded equal to the total; every other status reports 0.
      // Progress is always 0 on this path.
      long bytesDownloaded = status == 4 ? totalBytes : 0;
      new Handler(looper).post(new StatusUpdateRunnable(Collections.singleton(callback), name, status, totalBytes, bytesDownloaded, 0, errorCode));
    }

    public final void onComplete(Task task) {
      AssetPackStates result;
      try {
        result = (AssetPackStates) task.getResult();
      } catch (RuntimeExecutionException re) {
        // If the query fails, the requested pack is reported with status 0, zero bytes, and the
        // extracted error code (or -100).
        postStatus(packName, 0, getErrorCode2(re), 0L);
        return;
      }
      Map<String, AssetPackState> stateMap = result.packStates();
      // An empty result posts nothing, so the callback never hears about this pack.
      if (stateMap.size() == 0)
        return;
      Iterator stateIterator = stateMap.values().iterator();
      while (stateIterator.hasNext()) {
        AssetPackState state = (AssetPackState) stateIterator.next();
        // Packs still in progress are fetched and tracked; finished ones are reported directly.
        if (state.errorCode() == 0 && state.status() != 4 && state.status() != 5 && state.status() != 0)
          instance.startDownload(state.name(), callback, looper);
        else
          postStatus(state.name(), state.status(), state.errorCode(), result.totalBytes());
      }
    }
  }

  /**
   * Answers a multi-pack query with parallel arrays: names[i], statuses[i] and errorCodes[i] all
   * describe the same pack.
   */
  private static final class StatusQueryListener implements OnCompleteListener {
    private IAssetPackManagerStatusQueryCallback callback;
    private Looper looper;
    private String[] packNames;
    private static final class StatusQueryResultRunnable implements Runnable {
      private int[] errorCodes;
      private String[] packNames;
      private int[] statuses;
      private IAssetPackManagerStatusQueryCallback callback;
      private long totalBytes;

      StatusQueryResultRunnable(IAssetPackManagerStatusQueryCallback callback1, long totalBytes1, String[] packNames1, int[] statuses1, int[] errorCodes1) {
        callback = callback1;
        totalBytes = totalBytes1;
        packNames = packNames1;
        statuses = statuses1;
        errorCodes = errorCodes1;
      }

      public final void run() {
        callback.onStatusResult(totalBytes, packNames, statuses, errorCodes);
      }
    }

    public StatusQueryListener(IAssetPackManagerStatusQueryCallback callback1, String[] packNames1) {
      callback = callback1;
      looper = Looper.myLooper();
      packNames = packNames1;
    }

    public final void onComplete(Task task) {
      IAssetPackManagerStatusQueryCallback c;
      // Without a callback the result is dropped.
      if ((c = callback) == null)
        return;
      AssetPackStates result;
      int idx;
      try {
        result = (AssetPackStates) task.getResult();
        c = callback;
      } catch (RuntimeExecutionException re) {
        String message = re.getMessage();
        String[] pns = packNames;
        int i = 0;
        int len = pns.length;
        // Report only the pack named in the error message, if any; otherwise all queried packs.
        while (i < len) {
          String packName = pns[i];
          if (message.contains(packName)) {
            new Handler(looper).post(new StatusQueryResultRunnable(c,
                0L, new String[] { packName }, new int[] { 0 }, new int[] { getErrorCode2(re) }));
            return;
          }
          i += 1;
        }
        String[] pns2 = packNames;
        // The fallback gives every queried pack status 0, the same error code, and a total of 0
        // bytes.
        int[] statuses = new int[pns2.length];
        int[] errorCodes = new int[pns2.length];
        int i2 = 0;
        while (i2 < packNames.length) {
          statuses[i2] = 0;
          errorCodes[i2] = getErrorCode2(re);
          i2++;
        }
        new Handler(looper).post(new StatusQueryResultRunnable(c, 0L, packNames, statuses, errorCodes));
        return;
      }
      Map<String, AssetPackState> stateMap = result.packStates();
      int size = stateMap.size();
      // Array order follows the map's iteration order rather than packNames, and the length is the
      // number of returned states.
      String[] names = new String[size];
      int[] statuses2 = new int[size];
      int[] errorCodes2 = new int[size];
      idx = 0;
      Iterator stateIterator = stateMap.values().iterator();
      while (stateIterator.hasNext()) {
        AssetPackState state = (AssetPackState) stateIterator.next();
        names[idx] = state.name();
        statuses2[idx] = state.status();
        errorCodes2[idx] = state.errorCode();
        idx++;
      }
      new Handler(looper).post(new StatusQueryResultRunnable(c, result.totalBytes(), names, statuses2, errorCodes2));
    }
  }

  /**
   * Creates the wrapper on the first call. Later calls ignore context.
   */
  public static d getInstance(Context context) {
    if (instance == null) instance = new AssetPackManagerWrapper(context);
      return instance;
  }

  private AssetPackManagerWrapper(Context context) {
    // Only getInstance may construct the wrapper, and only once.
    if (instance != null)
        throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
    assetPackManager = AssetPackManagerFactory.getInstance(context);
    pendingPacks = new HashSet();
  }

  /**
   * Registers the shared listener on first use and adds later callbacks to it. As a result, every
   * waiting callback hears about every tracked pack, on the looper of whichever call registered
   * the listener.
   */
  private void startDownload(String packName, IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
    synchronized (instance) {
        if (stateListener == null) {
            Object sl = new StateUpdateListener(callback, looper);
            assetPackManager.registerListener((StateUpdateListener) sl);
            stateListener = sl;
        } else
            ((StateUpdateListener) stateListener).addCallback(callback);
        pendingPacks.add(packName);
        assetPackManager.fetch(Collections.singletonList(packName));
        return;
    }
  }

  @Override
  public final Object a(IAssetPackManagerDownloadStatusCallback callback) {
    // This listener is owned by the caller and separate from the shared one. Pass the returned
    // object to a(Object) to unregister it.
    StateUpdateListener sl = new StateUpdateListener(callback);
    assetPackManager.registerListener(sl);
    return sl;
  }

  @Override
  public final String a(String name) {
    AssetPackLocation loc = assetPackManager.getPackLocation(name);
    // A pack without a location yields an empty string.
    if (loc == null) return "";
      return loc.assetsPath();
  }

  @Override
  public final void a(Object stateListener) {
    // Objects of any other type are ignored.
    if (stateListener instanceof StateUpdateListener)
        assetPackManager.unregisterListener((StateUpdateListener) stateListener);
  }

  @Override
  public final void a(String[] packNames, IAssetPackManagerDownloadStatusCallback callback) {
    // One query per pack lets each failure be reported under that pack's own name.
    String[] statuses = packNames;
    int i = 0;
    int i2 = packNames.length;
    for (; i < i2; i++) {
      String packName = statuses[i];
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
    // A single query covers all names; a failure is split up by StatusQueryListener.
    assetPackManager.getPackStates(Arrays.asList(packNames)).addOnCompleteListener(new StatusQueryListener(callback, packNames));
  }
}
