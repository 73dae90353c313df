/*
 * Runs the watchdog loop: after each check interval it posts a callback to the watched Looper and
 * waits up to the timeout for it to run. If the callback has not run, it logs a report through
 * ANRSupervisor.LogError: either a JSON-shaped dump of selected threads headed by the context
 * string, or the header alone. Depending on its flags it may then kill the process. Stop and
 * Resume toggle mStopped, which the loop reads after each check, while mStopCompleted tells Start
 * whether a loop is still alive.
 */
package games.my.heart.anrwatchdog;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Map;

class ANRSupervisorRunnable implements Runnable {
    private int mCheckInterval;
    private String mContext = "EMPTY";
    private Handler mHandler;
    private int mLogWaitDelay = 0;
    private boolean mQuitGameOnGmsAnr = false;
    private boolean mForceTerminateOnAnr = false;
    /**
     * True until run starts and again once it exits, so a fresh object counts as stopped for
     * Start.
     */
    private boolean mStopCompleted = true;
    /**
     * The requested stop. It is read only in CheckStopped, after a full check cycle.
     */
    private boolean mStopped;
    private int mTimeoutCheck;
    private boolean mWithLog = true;
    private boolean mWithStackTrace = true;

    public void run() {
        this.mStopCompleted = false;
        // Besides the interrupt flag, the loop also exits through the InterruptedException thrown
        // by sleep, wait or CheckStopped.
        while (!Thread.interrupted()) {
            try {
                Thread.sleep(this.mCheckInterval);
                ANRSupervisor.Log("Check for ANR...");
                ANRSupervisorCallback callback = new ANRSupervisorCallback();
                // The callback's monitor is held before posting, so the watched thread cannot set
                // the flag and notify until wait releases the monitor, and a fast reply is not
                // missed.
                synchronized (callback) {
                    this.mHandler.post(callback);
                    // For example, with a 5000 ms timeout, if the Looper has not run the callback
                    // within 5000 ms, isCalled is false and a report is made.
                    callback.wait(this.mTimeoutCheck);
                    if (!callback.isCalled()) {
                        ANRSupervisor.Log("Thread " + this.mHandler.getLooper() + " DID NOT respond within " + this.mTimeoutCheck + " milliseconds");
                        if (this.mWithStackTrace) {
                            LogAndTerminate();
                        } else {
                            TerminateWithoutStackTrace();
                        }
                    }
                }
                // Runs after every check, answered or not, so a stop takes effect only between
                // checks.
                CheckStopped();
            } catch (InterruptedException e) {
                ANRSupervisor.Log("Interruption caught.");
                break;
            }
        }
        this.mStopCompleted = true;
        ANRSupervisor.Log("supervision stopped");
    }

    private synchronized PrintStream MakeStreamWithContext(ByteArrayOutputStream outputByteStream) {
        PrintStream outputStream = new PrintStream(outputByteStream);
        // Every report starts with this header, for example [CONTEXT: EMPTY] before SetContext is
        // called.
        outputStream.print(String.format(Locale.getDefault(), "[CONTEXT: %s] \n", this.mContext));
        return outputStream;
    }

    private synchronized void LogAndTerminate() {
        ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream();
        PrintStream outputStream = MakeStreamWithContext(outputByteStream);
        outputStream.print("{\"threads\":[");
        boolean anyGmsAdsProblem = false;
        boolean firstThread = true;
        Map<Thread, StackTraceElement[]> thMap = Thread.getAllStackTraces();
        Locale localeDef = Locale.getDefault();
        Thread thisThread = this.mHandler.getLooper().getThread();
        for (Thread thr : thMap.keySet()) {
            boolean isBlocked = thr.getState() == Thread.State.BLOCKED;
            // Only the watched thread, threads named main or UnityMain, and any BLOCKED thread are
            // dumped. A thread matching several conditions is listed once, since the map has one
            // key per thread.
            if (thr == thisThread || thr.getName().equals("main") || thr.getName().equals("UnityMain") || isBlocked) {
                if (firstThread) {
                    firstThread = false;
                } else {
                    outputStream.print(",");
                }
                outputStream.print(String.format(localeDef, "{\"name\":\"%s\",\"state\":\"%s\"", thr.getName(), thr.getState()));
                if (thr == thisThread) {
                    outputStream.print(",\"supervised\":true");
                }
                StackTraceElement[] traceElements = thMap.get(thr);
                if (traceElements.length > 0) {
                    outputStream.print(",\"stack\":[");
                    // At most the top three frames per thread; a 40-frame stack contributes frames
                    // 0, 1 and 2.
                    int max = Math.min(traceElements.length, 3);
                    boolean traceElementFirst = true;
                    for (int i = 0; i < max; i++) {
                        if (traceElementFirst) {
                            traceElementFirst = false;
                        } else {
                            outputStream.print(",");
                        }
                        StackTraceElement elem = traceElements[i];
                        outputStream.print(String.format(localeDef, "{\"func\":\"%s.%s\",\"file\":\"%s\",\"line\":%d}", elem.getClassName(), elem.getMethodName(), elem.getFileName(), elem.getLineNumber()));
                        // A BLOCKED thread with a gms.ads class in its top three frames marks the
                        // hang as ad-related for mQuitGameOnGmsAnr.
                        if (isBlocked && elem.getClassName().contains("gms.ads")) {
                            anyGmsAdsProblem = true;
                        }
                    }
                    outputStream.print("]");
                }
                outputStream.print("}");
            }
        }
        outputStream.print("]}");
        LogAnr(outputByteStream);
        // Forced termination takes precedence. Otherwise the process is killed only when
        // mQuitGameOnGmsAnr is set and a blocked ads frame was found.
        if (this.mForceTerminateOnAnr) {
            TerminateGame();
        } else if (this.mQuitGameOnGmsAnr && anyGmsAdsProblem) {
            TerminateGame();
        }
    }

    private synchronized void TerminateWithoutStackTrace() {
        // With logging and forced termination both off, a missed reply only reaches the verbose
        // log written by run.
        if (this.mWithLog) {
            ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream();
            MakeStreamWithContext(outputByteStream);
            LogAnr(outputByteStream);
        }
        if (this.mForceTerminateOnAnr) {
            TerminateGame();
        }
    }

    private synchronized void LogAnr(ByteArrayOutputStream outputByteStream) {
        // Goes through LogError, so the report is buffered if App Center is not configured yet.
        // The sleep that follows holds this monitor, so the setters block for mLogWaitDelay ms.
        ANRSupervisor.LogError(new String(outputByteStream.toByteArray()));
        try {
            Thread.sleep(this.mLogWaitDelay);
        } catch (InterruptedException e) {
            ANRSupervisor.Log("Interruption caught in logging.");
        }
    }

    private synchronized void TerminateGame() {
        Process.killProcess(Process.myPid());
        ANRSupervisor.Log("Exiting the app");
        System.exit(0);
    }

    private synchronized void CheckStopped() throws InterruptedException {
        if (this.mStopped) {
            // wait, unlike sleep, lets Start and Resume take the lock during the grace second.
            wait(1000);
            if (this.mStopped) {
                // Set under the lock, so a Start after this submits a new loop.
                this.mStopCompleted = true;
                throw new InterruptedException();
            }
        }
    }

    synchronized void SetContext(String context) {
        this.mContext = context;
    }

    synchronized void SetQuitGameOnGmsAnr(boolean set) {
        this.mQuitGameOnGmsAnr = set;
    }

    synchronized void SetForceTerminateOnAnr(boolean set) {
        this.mForceTerminateOnAnr = set;
    }

    synchronized void SetCheckSettings(int timeoutCheck, int checkInterval) {
        this.mTimeoutCheck = timeoutCheck;
        this.mCheckInterval = checkInterval;
    }

    synchronized void SetLogWaitDelay(int logWaitDelay) {
        this.mLogWaitDelay = logWaitDelay;
    }

    synchronized void SetLogOnAnr(boolean set) {
        this.mWithLog = set;
    }

    synchronized void SetCollectStackTrace(boolean set) {
        this.mWithStackTrace = set;
    }

    synchronized void Stop() {
        ANRSupervisor.Log("Stopping...");
        this.mStopped = true;
    }

    synchronized void Resume() {
        ANRSupervisor.Log("Resuming...");
        this.mStopped = false;
    }

    /**
     * Reports whether the loop has finished, not whether a stop was requested: after Stop it stays
     * false until the loop exits its grace wait.
     */
    synchronized boolean IsStopped() {
        return this.mStopCompleted;
    }

    /**
     * Only prepares a Handler on the given Looper; the loop starts when run is executed.
     */
    public ANRSupervisorRunnable(Looper looper, int timeoutCheck, int checkInterval) {
        ANRSupervisor.Log("Installing ANR Supervisor on " + looper + " timeout: " + timeoutCheck + " checkInterval:" + checkInterval);
        this.mHandler = new Handler(looper);
        this.mTimeoutCheck = timeoutCheck;
        this.mCheckInterval = checkInterval;
    }
}
