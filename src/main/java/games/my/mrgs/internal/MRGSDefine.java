package games.my.mrgs.internal;

/**
 * Constants of the SDK.
 */
public final class MRGSDefine {

    /**
     * Opaque placeholder for a string that the SDK keeps hidden; it is not decoded anywhere.
     */
    public static final String PASTEBOARD_ENCRYPT_APPLICATIONS = "opaque-placeholder";

    private MRGSDefine() {}

    /**
     * Decodes nothing: answers its argument as it is.
     */
    public static String show_encript_string(String hidden) {
        return hidden;
    }
}
