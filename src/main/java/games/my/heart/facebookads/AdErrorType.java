package games.my.heart.facebookads;

/**
 * Facebook ad error type.
 */
public enum AdErrorType {
    /**
     * Callbacks receive this as name(), so renaming a constant changes the string they see.
     */
    Error,
    UserCancel
}
