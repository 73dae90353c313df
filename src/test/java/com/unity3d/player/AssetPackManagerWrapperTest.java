/*
 * Runs the asset pack wrapper under Robolectric with packs served from a temporary folder. One
 * test downloads level1 and expects a first and a final progress update, then expects a repeated
 * request to produce only the final update. The other test expects an error update for an unknown
 * pack and checks the answers to status queries. Callbacks are stored as "name status bytes/total
 * error" strings, so whole sequences compare as lists.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetPackManagerWrapperTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final List<String> heard = new ArrayList<>();
  /**
   * For example, an update for level1 with status 4 and 1000 of 1000 bytes is recorded as "level1
   * 4 1000/1000 0".
   */
  private final IAssetPackManagerDownloadStatusCallback callback =
      (name, status, total, bytes, progress, error) -> heard.add(name + " " + status + " " + bytes + "/" + total + " " + error);
  private d wrapper;

  @Before
  public void setUp() throws Exception {
    // Each pack is a folder holding data.bin: 1000 bytes for level1 and 500 for level2. These
    // sizes reappear as totals in the expected updates.
    File packs = tmp.newFolder("packs");
    for (String pack : new String[] {"level1", "level2"}) {
      new File(packs, pack).mkdir();
      Files.write(new File(packs, pack + "/data.bin").toPath(), new byte[pack.equals("level1") ? 1000 : 500]);
    }
    // The property is set before the wrapper is fetched, so it is already in place when the
    // wrapper first runs.
    System.setProperty(AssetPackManager.PACKS_DIR, packs.getPath());
    wrapper = AssetPackManagerWrapper.getInstance(RuntimeEnvironment.getApplication());
  }

  private void awaitHeard(String update) throws InterruptedException {
    // Idles the main looper for at most 500 rounds of 10 ms, about 5 s. On timeout it returns
    // quietly, and the assertions that follow report the failure.
    for (int i = 0; i < 500 && !heard.contains(update); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  @Test
  public void downloadsPackThenReportsItInstalled() throws Exception {
    wrapper.a(new String[] {"level1"}, callback);
    awaitHeard("level1 4 1000/1000 0");
    // The first update heard covers 0 of the 1000 bytes.
    assertEquals("level1 1 0/1000 0", heard.get(0));
    assertEquals("level1 4 1000/1000 0", heard.get(heard.size() - 1));
    // The test expects the folder named by this call to hold the full 1000-byte data.bin.
    assertEquals(1000, new File(wrapper.a("level1"), "data.bin").length());

    heard.clear();
    wrapper.a(new String[] {"level1"}, callback);
    shadowOf(Looper.getMainLooper()).idle();
    // Repeating the request for the delivered pack needs one idle and yields only the final
    // update.
    assertEquals(Arrays.asList("level1 4 1000/1000 0"), heard);
  }

  @Test
  public void reportsMissingPacksAndAnswersQueries() {
    List<String> answers = new ArrayList<>();
    IAssetPackManagerStatusQueryCallback query = (total, names, statuses, errors) -> answers.add(
        total + " " + Arrays.toString(names) + " " + Arrays.toString(statuses) + " " + Arrays.toString(errors));

    wrapper.a(new String[] {"missing"}, callback);
    wrapper.a(new String[] {"level2"}, query);
    wrapper.a(new String[] {"level2", "missing"}, query);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(Arrays.asList("missing 0 0/0 -2"), heard);
    // The combined query answers only for missing, with a total of 0. The level2 query alone
    // reports level2's 500 bytes.
    assertEquals(Arrays.asList("500 [level2] [8] [0]", "0 [missing] [0] [-2]"), answers);
    // level2 was only queried in this test, never requested, and the test expects an empty string
    // here.
    assertEquals("", wrapper.a("level2"));
  }
}
