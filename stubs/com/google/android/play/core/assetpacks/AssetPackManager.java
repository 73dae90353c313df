package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Play asset delivery's AssetPackManager. Instead of the Play store, the packs come
 * from the local folder that the system property play.assetpacks.dir names: each sub-folder is a
 * pack and holds its assets. A fetch copies a pack into the app's storage
 * (files/assetpacks/NAME/assets) on a thread of its own and reports each state to the registered
 * listeners on the main looper, with Play asset delivery's status and error codes.
 */
public class AssetPackManager {
  /** The setting that names the folder of packs. */
  public static final String PACKS_DIR = "play.assetpacks.dir";
  // Play asset delivery's AssetPackStatus and AssetPackErrorCode values.
  private static final int PENDING = 1, DOWNLOADING = 2, TRANSFERRING = 3, COMPLETED = 4, FAILED = 5,
      CANCELED = 6, NOT_INSTALLED = 8;
  private static final int NO_ERROR = 0, PACK_UNAVAILABLE = -2, INTERNAL_ERROR = -100;

  private final File storage;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
  /** Packs being fetched; cancel takes a pack out, which stops its copy. */
  private final Set<String> fetching = ConcurrentHashMap.newKeySet();

  AssetPackManager(Context context) {
    storage = new File(context.getFilesDir(), "assetpacks");
  }

  private static File source(String name) {
    return new File(System.getProperty(PACKS_DIR), name);
  }

  private File assets(String name) {
    return new File(storage, name + "/assets");
  }

  // Adds the files under dir to out, depth first.
  private static List<File> files(File dir, List<File> out) {
    for (File f : dir.listFiles())
      if (f.isDirectory()) files(f, out); else out.add(f);
    return out;
  }

  private static long size(List<File> files) {
    long n = 0;
    for (File f : files) n += f.length();
    return n;
  }

  private static void delete(File f) {
    File[] children = f.listFiles();
    if (children != null) for (File c : children) delete(c);
    f.delete();
  }

  public void registerListener(AssetPackStateUpdateListener listener) {
    listeners.add(listener);
  }

  public void unregisterListener(AssetPackStateUpdateListener listener) {
    listeners.remove(listener);
  }

  /** Each pack is not installed or, once fetched, completed; a pack the folder lacks fails the task. */
  public Task<AssetPackStates> getPackStates(List<String> packNames) {
    Map<String, AssetPackState> states = new LinkedHashMap<>();
    long totalBytes = 0;
    for (String name : packNames) {
      if (!source(name).isDirectory())
        return Tasks.forException(new AssetPackException(PACK_UNAVAILABLE, "Asset pack " + name + " is not available"));
      long size = size(files(source(name), new ArrayList<>()));
      boolean installed = assets(name).isDirectory();
      states.put(name, new AssetPackState(name, installed ? COMPLETED : NOT_INSTALLED, NO_ERROR,
          installed ? size : 0, size, installed ? 100 : 0));
      totalBytes += size;
    }
    return Tasks.forResult(new AssetPackStates(totalBytes, states));
  }

  /** Starts a download thread for each pack not already being fetched. */
  public void fetch(List<String> packNames) {
    for (String name : packNames)
      if (fetching.add(name)) new Thread(() -> download(name), "assetpack-" + name).start();
  }

  private void download(String name) {
    File src = source(name), part = new File(storage, name + ".part"), dest = assets(name);
    if (!src.isDirectory()) {
      fetching.remove(name);
      report(name, FAILED, PACK_UNAVAILABLE, 0, 0, 0);
      return;
    }
    List<File> files = files(src, new ArrayList<>());
    long total = size(files), done = 0;
    report(name, PENDING, NO_ERROR, 0, total, 0);
    byte[] buffer = new byte[65536];
    try {
      for (File f : files) {
        File to = new File(part, src.toPath().relativize(f.toPath()).toString());
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(to)) {
          for (int n; (n = in.read(buffer)) > 0; done += n) {
            if (!fetching.contains(name)) throw new InterruptedIOException("canceled");
            out.write(buffer, 0, n);
          }
        }
        report(name, DOWNLOADING, NO_ERROR, done, total, 0);
      }
      report(name, TRANSFERRING, NO_ERROR, total, total, 0);
      dest.getParentFile().mkdirs();
      if (!part.renameTo(dest)) throw new IOException("cannot move " + part + " to " + dest);
      report(name, COMPLETED, NO_ERROR, total, total, 100);
    } catch (IOException e) {
      boolean canceled = !fetching.contains(name);
      delete(part);
      report(name, canceled ? CANCELED : FAILED, canceled ? NO_ERROR : INTERNAL_ERROR, done, total, 0);
    } finally {
      fetching.remove(name);
    }
  }

  private void report(String name, int status, int errorCode, long done, long total, int percent) {
    AssetPackState state = new AssetPackState(name, status, errorCode, done, total, percent);
    main.post(() -> {
      for (AssetPackStateUpdateListener listener : listeners) listener.onStateUpdate(state);
    });
  }

  /** The installed pack's location, or null when it is not installed. */
  public AssetPackLocation getPackLocation(String packName) {
    File assets = assets(packName);
    return assets.isDirectory() ? new AssetPackLocation(assets.getPath()) : null;
  }

  public void removePack(String packName) {
    delete(new File(storage, packName));
  }

  public void cancel(List<String> packNames) {
    fetching.removeAll(packNames);
  }

  /**
   * Asks in a dialog over activity whether packs may download over mobile data. The task gives
   * Activity.RESULT_OK when the user accepts, else Activity.RESULT_CANCELED.
   */
  public Task<Integer> showCellularDataConfirmation(Activity activity) {
    TaskCompletionSource<Integer> result = new TaskCompletionSource<>();
    main.post(() -> new AlertDialog.Builder(activity)
        .setMessage("Download asset packs over mobile data?")
        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.trySetResult(Activity.RESULT_OK))
        .setNegativeButton(android.R.string.cancel, null)
        .setOnDismissListener(dialog -> result.trySetResult(Activity.RESULT_CANCELED))
        .show());
    return result.getTask();
  }
}
