/*
 * Receives load, completion and error events from FacebookAdWrapper.
 */
package games.my.heart.facebookads;

public interface IFacebookAdWrapperCallback {
    void AdLoaded();
    void AdCompleted();
    void AdError(String message, String errorType);
}
