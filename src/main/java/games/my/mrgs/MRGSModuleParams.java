package games.my.mrgs;

/**
 * Base of the params a module may be given at init, keyed by their class.
 */
public abstract class MRGSModuleParams {
}
