/*
 * Takes ANRSupervisor through timed phases. pass either keeps the main looper answering or leaves
 * it stalled for a set time. reports reads the handled errors that AppCenter stored in its local
 * SQLite database. The phases cover reports made before AppCenter starts and pushed afterwards,
 * reports sent directly, runs with the stack trace and then logging switched off, and two Stop and
 * Start cycles. lastReport carries over between calls, so each call to reports prints only rows it
 * has not printed before.
 */
package games.my.heart.anrwatchdog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * README section "ANR watchdog": plays the engine's scripts and its AppCenter plug-in around the
 * supervisor, with short timeouts. `mvn -o test -Dtest=AnrExample`
 */
@RunWith(RobolectricTestRunner.class)
public class AnrExample {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The highest log oid printed so far. It starts at 0, so the first call prints every stored
     * row.
     */
    private long lastReport;

    @Test public void engine() throws Exception {
        ShadowLog.stream = System.out;
        ANRSupervisor.Create(300, 200, 500);
        ANRSupervisor.Start();
        ANRSupervisor.SetContext("menu");
        say("Main looper answers (the host idles it): checks, no report");
        pass(1000, true);
        say("Main looper stalls past 300 ms, AppCenter not started (configured: " + AppCenter.isConfigured() + "): reports queued");
        // 700 ms without idling is the stall. The 300 ms of idling that follows lets the work
        // posted to the main looper run.
        pass(700, false);
        pass(300, true);
        say("Engine's AppCenter plug-in starts AppCenter, then the script calls PushCachedErrors");
        AppCenter.setLogLevel(Log.VERBOSE);
        AppCenter.setNetworkRequestsAllowed(false);
        AppCenter.start(app, "00000000-0000-0000-0000-000000000000", Crashes.class);
        while (!Crashes.isEnabled().isDone()) pass(50, true);
        // The loop above idles in 50 ms steps until Crashes reports it is enabled, and only then
        // is the store read.
        reports();
        // After the push, 500 ms of idling gives the queued reports time to be stored before they
        // are read.
        ANRSupervisor.PushCachedErrors();
        pass(500, true);
        reports();
        say("Stall with AppCenter started: report sent through Crashes.trackError");
        ANRSupervisor.SetContext("battle");
        pass(700, false);
        pass(500, true);
        reports();
        say("SetCollectStackTrace(false): context line alone");
        ANRSupervisor.SetCollectStackTrace(false);
        pass(700, false);
        pass(500, true);
        reports();
        say("SetLogOnAnr(false) with it: nothing");
        ANRSupervisor.SetLogOnAnr(false);
        pass(700, false);
        pass(500, true);
        reports();
        say("Stop: the loop ends after the grace second");
        ANRSupervisor.SetLogOnAnr(true);
        ANRSupervisor.SetCollectStackTrace(true);
        // Both flags are set back to true before Stop, so the later Start runs with both switched
        // on.
        ANRSupervisor.Stop();
        pass(2000, true);
        say("Start: supervising again until the next Stop");
        ANRSupervisor.Start();
        pass(1000, true);
        say("Stop again");
        ANRSupervisor.Stop();
        pass(2000, true);
    }

    private static void say(String s) {
        System.out.println("=== " + s);
    }

    /** Lets ms pass; the host idles the main looper meanwhile only if it answers. */
    private static void pass(long ms, boolean answer) throws InterruptedException {
        // Time is checked every 20 ms. When answer is false the looper is never idled, so anything
        // posted to it waits, and this is how a stall is made.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            if (answer) shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the handled errors AppCenter has stored since the last call. */
    private void reports() throws Exception {
        // The database is opened read-only. The oid > lastReport condition skips rows that were
        // already printed, and each row's log JSON holds exception.message.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("com.microsoft.appcenter.persistence").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT oid, log FROM logs WHERE type = 'handledError' AND oid > ?", new String[]{"" + lastReport})) {
            if (c.getCount() == 0) System.out.println("--- no new report stored");
            while (c.moveToNext()) {
                // After the loop, lastReport holds the oid of the last row read.
                lastReport = c.getLong(0);
                System.out.println("--- stored report: " + new JSONObject(c.getString(1)).getJSONObject("exception").getString("message"));
            }
        }
    }
}
