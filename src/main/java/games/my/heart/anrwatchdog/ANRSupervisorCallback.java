/*
 * Posted to the watched thread. Running it marks the thread as responsive and wakes the waiting
 * watchdog.
 */
package games.my.heart.anrwatchdog;

class ANRSupervisorCallback implements Runnable {
    private boolean mCalled;

    public synchronized void run() {
        this.mCalled = true;
        notifyAll();
    }

    synchronized boolean isCalled() {
        return this.mCalled;
    }
}
