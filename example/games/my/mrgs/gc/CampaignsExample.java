/*
 * Plays the game's use of the campaigns provider across SDK restarts, against a local SdkServer
 * that serves campaigns.json. serve rewrites the served body. start re-inits the SDK and
 * subscribes a counter to the new provider. load calls loadData and waits on that counter. stale
 * sets last_update_time to 0 in the cached gc.json. The script covers test mode, cache reuse, a
 * change of device language, a stale cache, forced loads, invalidate, and a server outage followed
 * by a restart on the same port.
 */
package games.my.mrgs.gc;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.gc.data.GCCampaignsProvider;
import games.my.mrgs.gc.data.GCDataItem;
import games.my.mrgs.utils.MRGSJson;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import mrgs.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part for the SDK's campaigns: it gets the provider from the campaigns module and loads.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignsExample {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The body the server returns. serve writes it before the server is created.
     */
    private final File campaigns = new File(context.getCacheDir(), "campaigns.json");
    /**
     * The provider's cache file, which stale edits and run prints.
     */
    private final File gcJson = new File(new GCStorageManager(context).getGCDir(), "gc.json");
    private SdkServer server;
    private GCCampaignsProvider provider;
    /**
     * Counts onDataReceived across every provider subscribed so far, since each start subscribes a
     * new one.
     */
    private int received;

    private void serve(String title) throws Exception {
        // Only bonus_title changes between calls, so a load shows whether a new title reached the
        // provider.
        Files.write(campaigns.toPath(), ("{\"id\":\"gc1\",\"social\":\"amazon\",\"socialUserId\":42,\"campaigns\":"
                + "[{\"id\":\"c1\",\"bonus_title\":\"" + title + "\"}]}").getBytes());
    }

    /** A restart of the SDK, which makes a new provider. */
    private void start(boolean testMode) throws Exception {
        MRGService.getInstance().initWithParams(context, new MRGServiceParams(server.url(), testMode), Collections.emptyList(), "{}");
        provider = MRGSGameCenter.getCampaignsProvider();
        provider.subscribe(hasNew -> {
            received++;
            System.out.println("onDataReceived(hasNewItems " + hasNew + ") on the UI thread: " + (Looper.myLooper() == getMainLooper()));
        });
    }

    /** loadData, then waits for the receivers (or a while, when none is expected). */
    private void load(String what, boolean force, int receive) throws Exception {
        System.out.println("== " + what);
        // The goal is relative to the current count, so calls from earlier steps cannot meet it.
        // asked marks the request count, so only a request made by this load is printed.
        final int goal = received + receive;
        final int asked = server.requests.size();
        provider.loadData(force);
        // When receive is 0 it waits exactly 50 rounds, about one second. Otherwise it waits up to
        // 500 rounds, about ten seconds, until the goal is met.
        for (int i = 0; i < 500 && (receive == 0 ? i < 50 : received < goal); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("server asked: " + (server.requests.size() > asked ? server.requests.get(asked) : "no")
                + "\nisDataAvailable: " + provider.isDataAvailable());
        for (GCDataItem item : provider.getDataItems()) System.out.println("campaign " + item.getId() + ", bonus " + item.getBonusTitle());
    }

    private void stale() throws Exception {
        // Reads the whole file as a map and changes only one key, so the rest of gc.json is
        // written back unchanged.
        final MRGSMap saved = MRGSJson.mapWithString(new String(Files.readAllBytes(gcJson.toPath())));
        saved.put("last_update_time", 0);
        Files.write(gcJson.toPath(), MRGSJson.stringWithMap(saved).getBytes());
        System.out.println("== gc.json made six hours old");
    }

    @Test
    public void run() throws Exception {
        serve("Gold");
        // Created after serve, so the body exists before the first request. Port 0 picks a free
        // port.
        server = new SdkServer(campaigns, 0);
        start(true);
        // The ID is set before the first load.
        provider.setID("test-gc");
        load("Test mode, loadData(true)", true, 1);
        System.out.println(gcJson + ": " + new String(Files.readAllBytes(gcJson.toPath())));
        System.out.println("credentials: " + context.getSharedPreferences("mrgs_gc_credentials", 0).getAll());
        start(false);
        load("Restart, loadData(false): from gc.json", false, 1);
        Locale.setDefault(Locale.GERMAN);
        start(false);
        load("Restart, device language de: gc.json (en) is ignored", false, 1);
        stale();
        start(false);
        // Two receptions are expected: one for the restored cache and one for the server's answer.
        load("Restart, loadData(false): restored, then the same campaigns from the server", false, 2);
        stale();
        serve("Silver");
        start(false);
        load("Restart, loadData(false): restored, then a new bonus title from the server", false, 2);
        serve("Copper");
        load("loadData(true) with a new bonus title", true, 1);
        provider.invalidate();
        System.out.println("== invalidate: isDataAvailable " + provider.isDataAvailable());
        server.stop();
        // The SDK log goes to standard output for the outage step only.
        ShadowLog.stream = System.out;
        load("Server down, loadData(true)", true, 0);
        ShadowLog.stream = null;
        // Reuses the stopped server's port, read from its URL, so the SDK already initialised with
        // that URL reaches the new server.
        server = new SdkServer(campaigns, URI.create(server.url()).getPort());
        load("Server up again, loadData(true)", true, 1);
        server.stop();
    }
}
