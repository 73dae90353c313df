/*
 * Tests the ANR supervisor under Robolectric, where the main looper runs only when the test idles
 * it. Leaving it un-idled therefore mimics a hung UI thread. branches covers several stages in
 * turn: a report cached before App Center Crashes is ready and pushed afterwards, live reports
 * with and without stack traces, muted reporting, and stop and restart. The second method checks
 * that PreloadActivity starts supervision by itself. Reports are read back from App Center's local
 * database.
 */
package games.my.heart.anrwatchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import games.my.heart.commonpreloaderlib.PreloadActivity;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The supervisor lives on across the methods: branches runs first with short timeouts. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ANRSupervisorTest {
    @Test public void branches() throws Exception {
        ANRSupervisor.Create(400, 100, 500);
        ANRSupervisor.Start();
        ANRSupervisor.SetContext("ctx");
        // While the looper keeps answering, no no-response line may be logged.
        pass(800, true);
        assertFalse(logged("DID NOT respond", false));
        // This hang happens before Crashes has started, so the test expects its report to be kept
        // as a cached one.
        pass(800, false);
        // With network requests off, handled errors stay in the local database that reports()
        // reads.
        AppCenter.setNetworkRequestsAllowed(false);
        AppCenter.start(RuntimeEnvironment.getApplication(), "00000000-0000-0000-0000-000000000000", Crashes.class);
        while (!Crashes.isEnabled().isDone()) pass(50, true);
        // Called only after the loop above has idled until the Crashes enabled future is done.
        ANRSupervisor.PushCachedErrors();
        pass(500, true);
        List<String> r = reports();
        // The pushed report carries the [Cached] tag, the context and a JSON thread dump that
        // marks the supervised thread.
        assertTrue(r.stream().anyMatch(m -> m.startsWith("[ANR_Supervisor_Log][Cached][CONTEXT: ctx] \n{\"threads\":[{\"name\"") && m.contains("\"supervised\":true")));
        pass(800, false);
        pass(500, true);
        r = reports();
        // With Crashes running, a new hang produces an uncached report right away, and it is the
        // newest row.
        assertTrue(r.get(r.size() - 1).startsWith("[ANR_Supervisor_Log][CONTEXT: ctx] \n{\"threads\":[{\"name\""));
        ANRSupervisor.SetCollectStackTrace(false);
        pass(800, false);
        pass(500, true);
        r = reports();
        // With stack traces off, the message holds only the prefix and a newline, with no JSON.
        assertEquals("[ANR_Supervisor_Log][CONTEXT: ctx] \n", r.get(r.size() - 1));
        ANRSupervisor.SetLogOnAnr(false);
        pass(800, false);
        pass(500, true);
        // With logging on ANR off, a hang adds no row.
        assertEquals(r.size(), reports().size());
        ANRSupervisor.Stop();
        // The true flag clears every log after the check, so the checks below see only lines
        // logged after this point.
        pass(1600, true);
        assertTrue(logged("supervision stopped", true));
        ANRSupervisor.Start();
        pass(1500, true);
        assertTrue(logged("Check for ANR...", false));
        assertFalse(logged("supervision stopped", false));
        ANRSupervisor.Stop();
        pass(600, true);
        ANRSupervisor.Start();
        pass(1500, true);
        // A Stop followed within 600 ms by Start is expected never to log "supervision stopped".
        assertFalse(logged("supervision stopped", false));
    }

    @Test public void preloadActivitySupervisesMainLooper() throws Exception {
        Robolectric.buildActivity(PreloadActivity.class).setup();
        // Sleeping on the test thread keeps the main looper blocked for 7 s. The activity's own
        // supervisor is expected to report a 3000 ms no-response.
        Thread.sleep(7000);
        assertTrue(logged("Thread " + Looper.getMainLooper() + " DID NOT respond within 3000 milliseconds", false));
    }

    /** Lets ms pass; the main looper answers only while the host idles it. */
    private static void pass(long ms, boolean answer) throws InterruptedException {
        // Rounds of 20 ms until ms have passed. Only when answer is true does each round let the
        // looper run.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            if (answer) shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String prefix, boolean clear) {
        // Matches message prefixes under the supervisor's tag. With clear set, the logs of every
        // tag are wiped.
        boolean found = ShadowLog.getLogsForTag(ANRSupervisor.logTag).stream().anyMatch(l -> l.msg.startsWith(prefix));
        if (clear) ShadowLog.clear();
        return found;
    }

    /** The handled errors AppCenter has stored, oldest first. */
    private static List<String> reports() throws Exception {
        List<String> r = new ArrayList<>();
        // Reads handledError rows in insertion (oid) order and extracts exception.message from
        // each stored JSON log.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("com.microsoft.appcenter.persistence").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT log FROM logs WHERE type = ? ORDER BY oid", new String[]{"handledError"})) {
            while (c.moveToNext()) r.add(new JSONObject(c.getString(0)).getJSONObject("exception").getString("message"));
        }
        return r;
    }
}
