/*
 * Static front end for a main-thread hang watchdog. Create applies Unity's synchronization
 * timeouts and builds the single instance, whose ANRSupervisorRunnable is run on a one-thread
 * executor by Start and halted by Stop. The setters forward options to the runnable only once an
 * instance exists; before that they do nothing. Error reports go to App Center Crashes when it is
 * configured. Until then they are buffered in errorsCache and flushed by the next LogError, or by
 * PushCachedErrors once an instance exists.
 */
package games.my.heart.anrwatchdog;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRSupervisor {
    /**
     * Guarded by its own monitor. It holds messages prefixed with cachedLogTag until App Center is
     * configured.
     */
    private static List<String> errorsCache = new ArrayList<>();
    static String cachedLogTag = "[Cached]";
    static ANRSupervisor instance;
    static String logTag = "[ANR_Supervisor_Log]";
    public final ANRSupervisorRunnable mSupervisorRunnable;
    /**
     * A single thread, so at most one supervision loop runs at a time.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static void Log(String messageToLog) {
        Log.v(logTag, messageToLog);
    }

    public static void LogError(String message) {
        if (AppCenter.isConfigured()) {
            // The current message is sent first, then the buffered ones. A cached entry arrives as
            // logTag followed by cachedLogTag and the message.
            Crashes.trackError(new Exception(logTag + message));
            LogCachedErrors();
            return;
        }
        synchronized (errorsCache) {
            errorsCache.add(cachedLogTag + message);
        }
    }

    private static void LogCachedErrors() {
        synchronized (errorsCache) {
            for (String e : errorsCache) {
                Crashes.trackError(new Exception(logTag + e));
            }
            errorsCache.clear();
        }
    }

    /**
     * The Unity timeouts are reapplied on every call, but a repeat call only updates the existing
     * runnable's check settings. The watched Looper stays the main one.
     */
    public static void Create(int timeoutCheck, int checkInterval, int synchronizationTimeout) {
        Log("Initializing unity timeout for all, timeout = " + synchronizationTimeout);
        // The same value is used for the pause, surface-detach and destroy timeouts.
        SetUnityTimeout(synchronizationTimeout, synchronizationTimeout, synchronizationTimeout);
        if (instance == null) {
            Log("Creating Main Thread Supervisor");
            instance = new ANRSupervisor(Looper.getMainLooper(), timeoutCheck, checkInterval);
            return;
        }
        SetCheckSettings(timeoutCheck, checkInterval);
    }

    /**
     * Requires Create first, since it dereferences instance. It holds the runnable's monitor, so
     * the IsStopped check and Resume cannot interleave with the loop's CheckStopped.
     */
    public static synchronized void Start() {
        synchronized (instance.mSupervisorRunnable) {
            Log("Starting Supervisor");
            if (instance.mSupervisorRunnable.IsStopped()) {
                instance.mSupervisorRunnable.Resume(); // else the last Stop's flag ends the new loop at once
                instance.mExecutor.execute(instance.mSupervisorRunnable);
            } else {
                // A loop still alive, possibly in its grace wait, simply continues once the flag
                // is cleared, so no second loop is submitted.
                instance.mSupervisorRunnable.Resume();
            }
        }
    }

    public static synchronized void SetUnityTimeout(int pause, int surfaceDetach, int destroy) {
        UnityPlayer.SynchronizationTimeout.Pause.setTimeout(pause);
        UnityPlayer.SynchronizationTimeout.SurfaceDetach.setTimeout(surfaceDetach);
        UnityPlayer.SynchronizationTimeout.Destroy.setTimeout(destroy);
    }

    /**
     * The text becomes the [CONTEXT: ...] header of each hang report.
     */
    public static synchronized void SetContext(String context) {
        synchronized (ANRSupervisor.class) {
            if (instance != null && instance.mSupervisorRunnable != null) {
                instance.mSupervisorRunnable.SetContext(context);
            }
        }
    }

    public static synchronized void PushCachedErrors() {
        synchronized (ANRSupervisor.class) {
            if (instance != null && AppCenter.isConfigured()) {
                LogCachedErrors();
            }
        }
    }

    /**
     * Takes effect only for reports that include stack traces, and only when a blocked thread
     * shows a gms.ads frame.
     */
    public static synchronized void SetQuitGameOnGmsAnr(boolean value) {
        synchronized (ANRSupervisor.class) {
            if (instance != null && instance.mSupervisorRunnable != null) {
                instance.mSupervisorRunnable.SetQuitGameOnGmsAnr(value);
            }
        }
    }

    /**
     * Forced termination applies whether or not stack traces are collected.
     */
    public static synchronized void SetForceTerminateOnAnr(boolean value) {
        synchronized (ANRSupervisor.class) {
            if (instance != null && instance.mSupervisorRunnable != null) {
                instance.mSupervisorRunnable.SetForceTerminateOnAnr(value);
            }
        }
    }

    public static synchronized void SetCheckSettings(int timeoutCheck, int checkInterval) {
        synchronized (ANRSupervisor.class) {
            if (instance != null && instance.mSupervisorRunnable != null) {
                instance.mSupervisorRunnable.SetCheckSettings(timeoutCheck, checkInterval);
            }
        }
    }

    /**
     * Milliseconds the watchdog sleeps after each report, before it may terminate the process.
     */
    public static synchronized void SetLogWaitDelay(int value) {
        synchronized (ANRSupervisor.class) {
            if (instance != null && instance.mSupervisorRunnable != null) {
                instance.mSupervisorRunnable.SetLogWaitDelay(value);
            }
        }
    }

    /**
     * Affects only the path without stack traces; reports with stack traces are always logged.
     */
    public static synchronized void SetLogOnAnr(boolean value) {
        synchronized (ANRSupervisor.class) {
            if (instance != null && instance.mSupervisorRunnable != null) {
                instance.mSupervisorRunnable.SetLogOnAnr(value);
            }
        }
    }

    /**
     * When false, a hang produces only the context header, and only if logging is on.
     */
    public static synchronized void SetCollectStackTrace(boolean value) {
        synchronized (ANRSupervisor.class) {
            if (instance != null && instance.mSupervisorRunnable != null) {
                instance.mSupervisorRunnable.SetCollectStackTrace(value);
            }
        }
    }

    /**
     * Only sets the flag. The loop ends at its next CheckStopped after a one-second grace wait;
     * after that, Start submits it again.
     */
    public static synchronized void Stop() {
        synchronized (ANRSupervisor.class) {
            if (instance != null && instance.mSupervisorRunnable != null) {
                instance.mSupervisorRunnable.Stop();
            }
        }
    }

    /**
     * Test aid: a background thread holds the instance's monitor for 60 s, and 1 s later the main
     * thread blocks trying to take it, so the watchdog sees the main thread hang.
     */
    public static synchronized void GenerateANROnMainThreadTEST() {
        synchronized (ANRSupervisor.class) {
            Log("Creating mutext locked infinite thread");
            new Thread(new Runnable() {
                public void run() {
                    synchronized (ANRSupervisor.instance) {
                        ANRSupervisor.Log("Sleeping for 60 seconds");
                        try {
                            Thread.sleep(60000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            Log("Running a callback on the main thread that tries to lock the mutex (but can't)");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    ANRSupervisor.Log("Trying to lock the mutex");
                    synchronized (ANRSupervisor.instance) {
                        ANRSupervisor.Log("Mutex locked!");
                    }
                }
            }, 1000);
            Log("End of generateANROnMainThreadTEST");
        }
    }

    /**
     * Builds the runnable only; nothing runs until Start submits it.
     */
    public ANRSupervisor(Looper looper, int timeoutCheck, int checkInterval) {
        this.mSupervisorRunnable = new ANRSupervisorRunnable(looper, timeoutCheck, checkInterval);
    }
}
