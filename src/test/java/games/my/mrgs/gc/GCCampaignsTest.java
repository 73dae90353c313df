/*
 * Tests the campaigns provider against a local SdkServer that serves a temp JSON file. Each start
 * re-initialises the SDK, takes the new provider and subscribes a listener that records the thread
 * and the new-items flag into got. load asks for data, then pumps the main looper until got holds
 * enough entries. serve rewrites the served file and stale rewinds the saved data, so tests can
 * change what the next start or load sees.
 */
package games.my.mrgs.gc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.gc.data.GCCampaignsProvider;
import games.my.mrgs.utils.MRGSJson;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import mrgs.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCCampaignsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** Each onDataReceived: "ui" on the UI thread, and whether it had new items. */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private File data;
    private SdkServer server;
    private GCCampaignsProvider provider;

    private void serve(String title) throws Exception {
        // The second campaign has no id; loadsCampaignsFromServer expects only c1 to come out as
        // an item.
        Files.write(data.toPath(), ("{\"id\":\"gc1\",\"social\":\"amazon\",\"socialUserId\":42,\"campaigns\":"
                + "[{\"id\":\"c1\",\"bonus_title\":\"" + title + "\"},{\"bonus_title\":\"no id\"}]}").getBytes());
    }

    /** (Re)starts the SDK, which makes a new provider. */
    private void start(boolean testMode) throws Exception {
        MRGService.getInstance().initWithParams(context, new MRGServiceParams(server.url(), testMode), Collections.emptyList(), "{}");
        provider = MRGSGameCenter.getCampaignsProvider();
        // got is never cleared between starts, so its entries accumulate across every provider the
        // test creates.
        provider.subscribe(hasNew -> got.add((Looper.myLooper() == getMainLooper() ? "ui " : "bg ") + hasNew));
    }

    private void load(boolean force, int received) throws Exception {
        provider.loadData(force);
        // received is a running total over the whole test; for example, restoresAndFindsNewItems
        // waits for 1, 2, 3, 5 and then 7 entries.
        await(() -> got.size() >= received);
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Polls up to 500 times, 20 ms apart (about ten seconds), idling the main looper each
        // round so callbacks posted there run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private File gcJson() {
        return new File(new GCStorageManager(context).getGCDir(), "gc.json");
    }

    /** Makes the saved data six hours old. */
    private void stale() throws Exception {
        final MRGSMap saved = MRGSJson.mapWithString(new String(Files.readAllBytes(gcJson().toPath())));
        // A last_update_time of 0 is what makes the saved data look old to the next start.
        saved.put("last_update_time", 0);
        Files.write(gcJson().toPath(), MRGSJson.stringWithMap(saved).getBytes());
    }

    @Before
    public void serve() throws Exception {
        data = File.createTempFile("campaigns", ".json");
        serve("Gold");
        server = new SdkServer(data, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loadsCampaignsFromServer() throws Exception {
        start(true);
        provider.setID("test-gc");
        load(true, 1);
        // A forced load in test mode calls back once on the UI thread and reports no new items.
        assertEquals("[ui false]", got.toString());
        assertTrue(provider.isDataAvailable());
        assertEquals(1, provider.getDataItems().size());
        assertEquals("Gold", provider.getDataItems().get(0).getBonusTitle());
        assertTrue(new String(Files.readAllBytes(gcJson().toPath())).contains("\"locale\":\"" + Locale.getDefault().getLanguage()));
        // The first request body carries the id given to setID.
        assertTrue(server.requests.get(0).contains("\"gc_id\":\"test-gc\""));
        final GCCredentials credentials = new GCCredentials(context);
        credentials.restore();
        // The socialUserId 42 from the served JSON is stored and restored as the string "42".
        assertEquals("42", credentials.getUserId());
        provider.invalidate();
        assertFalse(provider.isDataAvailable());
    }

    @Test
    public void restoresAndFindsNewItems() throws Exception {
        start(false);
        load(false, 1);
        start(false);
        load(false, 2);
        // The sleep gives a late request time to arrive; restoring from gc.json must not have
        // contacted the server.
        Thread.sleep(200);
        assertEquals(1, server.requests.size());
        // Switching the default locale makes the saved data no longer match, which costs exactly
        // one more request.
        Locale.setDefault(Locale.GERMAN);
        start(false);
        load(false, 3);
        assertEquals(2, server.requests.size());
        stale();
        start(false);
        load(false, 5);
        stale();
        serve("Silver");
        start(false);
        load(false, 7);
        // Entries in order are: first fetch, restore, locale refetch, then two after each stale
        // start; only the Silver title is new.
        assertEquals("[ui true, ui false, ui true, ui false, ui false, ui false, ui true]", got.toString());
    }

    @Test
    public void serverDownEndsInError() throws Exception {
        start(false);
        server.stop();
        // With the server stopped, a forced load must log "campaigns failed" under the MRGS tag.
        provider.loadData(true);
        await(() -> ShadowLog.getLogsForTag("MRGS").stream().anyMatch(l -> l.msg.contains("campaigns failed")));
        // The server is restarted on the same port so the provider's URL still reaches it and a
        // forced load succeeds again.
        server = new SdkServer(data, URI.create(server.url()).getPort());
        load(true, 1);
    }
}
