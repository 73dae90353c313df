package com.unity3d.player;

/**
 * Stand-in for the Unity engine's player (the engine is not rebuilt). Only what the project calls:
 * the timeouts, in milliseconds, that the engine waits for its thread to sync on pause, surface
 * detach and destroy.
 */
public class UnityPlayer {
    public enum SynchronizationTimeout {
        Pause, SurfaceDetach, Destroy;

        private int mTimeout;

        public void setTimeout(int timeout) {
            mTimeout = timeout;
        }
    }
}
