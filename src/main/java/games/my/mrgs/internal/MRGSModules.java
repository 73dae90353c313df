/*
 * Each constant pairs a module's name with the fully qualified class to load for it. A new module
 * needs a constant placed at its load position.
 */
package games.my.mrgs.internal;

/**
 * The modules that MRGService loads, in this order.
 */
public enum MRGSModules {
    AUTHENTICATION_AMAZON("MRGSAuthenticationAmazon", "games.my.mrgs.authentication.amazon.internal.MRGSAuthenticationAmazonModule"),
    GAME_CENTER("MRGSGameCenter", "games.my.mrgs.gc.MRGSGameCenter");

    public final String moduleName;
    public final String className;

    MRGSModules(String moduleName, String className) {
        this.moduleName = moduleName;
        this.className = className;
    }
}
