/*
 * Drives the engine's asset pack calls under Robolectric, against packs built as files in a
 * temporary folder. In order, it registers a status listener, downloads a pack, reads pack paths
 * and states, cancels a download, removes a pack and asks for a cellular-data confirmation,
 * printing every callback. The download callback records "name status" strings in heard. waitFor
 * idles the main looper until the expected entry appears, so each step sees the previous step's
 * updates. The packs folder is named in a system property before the engine instance is obtained.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * README example "Asset packs": plays the engine, which reaches AssetPackManagerWrapper through d.
 * The run makes its packs in a temporary folder and names it in the setting play.assetpacks.dir.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetPacksExample {
  /**
   * Indexed by the int status the callbacks receive, so STATUS[4] prints "completed". The waits
   * below use the same numbers, as in "level1 4". A status outside 0 to 8 would throw
   * ArrayIndexOutOfBoundsException inside a callback.
   */
  private static final String[] STATUS = {"unknown", "pending", "downloading", "transferring", "completed",
      "failed", "canceled", "waiting for Wi-Fi", "not installed"};

  /**
   * JUnit creates this folder before each test and deletes it afterwards, so every run starts with
   * fresh packs.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Entries have the form name, a space, then the status number.
   */
  private final List<String> heard = new ArrayList<>();
  /**
   * listenerHeard counts the listener's updates, and answers counts query replies so the test can
   * wait for both of them.
   */
  private int listenerHeard, answers;

  // Idles the main looper, where the tasks and the pack updates arrive, until done holds.
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Runs at most 1000 rounds of about 10 ms, roughly ten seconds. If done never holds, the loop
    // just ends without failing and the test goes on.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /**
   * Each size becomes dataN.bin with that length, set through setLength without writing any bytes.
   * For example, sizes 300000 and 4000 give data0.bin and data1.bin.
   */
  private static void makePack(File packs, String name, int... sizes) throws Exception {
    File dir = new File(packs, name);
    dir.mkdirs();
    for (int i = 0; i < sizes.length; i++)
      try (RandomAccessFile f = new RandomAccessFile(new File(dir, "data" + i + ".bin"), "rw")) {
        f.setLength(sizes[i]);
      }
  }

  @Test
  public void run() throws Exception {
    File packs = tmp.newFolder("packs");
    makePack(packs, "level1", 300000, 4000);
    makePack(packs, "level2", 1234);
    // 64 << 20 is 67108864 bytes, or 64 MiB.
    makePack(packs, "movies", 64 << 20);
    System.setProperty(AssetPackManager.PACKS_DIR, packs.getPath());
    System.out.println("packs in " + packs + ": level1, level2, movies");
    d engine = AssetPackManagerWrapper.getInstance(RuntimeEnvironment.getApplication());

    IAssetPackManagerDownloadStatusCallback download = (name, status, total, bytes, progress, error) -> {
      System.out.printf("  callback: %s %s, %d/%d bytes, transfer %d%%, error %d%n",
          name, STATUS[status], bytes, total, progress, error);
      heard.add(name + " " + status);
    };
    IAssetPackManagerDownloadStatusCallback listen = (name, status, total, bytes, progress, error) -> {
      System.out.println("  listener: " + name + " " + STATUS[status]);
      listenerHeard++;
    };
    IAssetPackManagerStatusQueryCallback query = (total, names, statuses, errors) -> {
      System.out.println("  query: totalBytes " + total + ", names " + Arrays.toString(names)
          + ", statuses " + Arrays.toString(statuses) + ", errorCodes " + Arrays.toString(errors));
      answers++;
    };

    System.out.println("a(callback): register a listener");
    Object listener = engine.a(listen);

    System.out.println("a([level1], callback): not installed, so it downloads");
    engine.a(new String[] {"level1"}, download);
    // Status 4 means completed.
    waitFor(() -> heard.contains("level1 4"));

    System.out.println("a(level1) = " + engine.a("level1") + " holds " + Arrays.toString(new File(engine.a("level1")).list()));
    System.out.println("a(level2) = \"" + engine.a("level2") + "\" (not installed)");

    System.out.println("a([level1], callback) again: installed, reported at once");
    heard.clear();
    engine.a(new String[] {"level1"}, download);
    // The pack is already installed, so any first update ends this wait.
    waitFor(() -> !heard.isEmpty());

    System.out.println("a([missing], callback): a pack the folder lacks");
    engine.a(new String[] {"missing"}, download);
    // Status 0 is "unknown", which is what the pack absent from the folder reports.
    waitFor(() -> heard.contains("missing 0"));

    System.out.println("a([level1, level2], queryCallback), then a([level2, missing], queryCallback)");
    engine.a(new String[] {"level1", "level2"}, query);
    engine.a(new String[] {"level2", "missing"}, query);
    // Both queries are sent before the wait, which ends once two replies have been counted.
    waitFor(() -> answers == 2);

    System.out.println("a(listener): unregister the listener, which heard " + listenerHeard + " updates");
    // The object that a(listen) returned is the handle passed back here to unregister the
    // listener.
    engine.a(listener);

    System.out.println("a([movies], callback), then a([movies]): cancel");
    engine.a(new String[] {"movies"}, download);
    // A single idle lets the download start before the cancel call.
    shadowOf(Looper.getMainLooper()).idle();
    engine.a(new String[] {"movies"});
    // Either outcome ends the wait: 6 is canceled and 4 is completed.
    waitFor(() -> heard.contains("movies 6") || heard.contains("movies 4"));
    System.out.println("the unregistered listener still heard " + listenerHeard + " updates; a(movies) = \"" + engine.a("movies") + "\"");

    engine.b("level1");
    System.out.println("b(level1): removed; a(level1) = \"" + engine.a("level1") + "\"");

    System.out.println("a(activity, callback): cellular-data confirmation, the user taps OK");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // An array is used so the lambda can set the flag, since a captured local must be effectively
    // final.
    boolean[] answered = {false};
    engine.a(activity, confirmed -> {
      System.out.println("  confirmation callback: " + confirmed);
      answered[0] = true;
    });
    // The idle lets the dialog show, so getLatestDialog finds it.
    shadowOf(Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> answered[0]);
  }
}
