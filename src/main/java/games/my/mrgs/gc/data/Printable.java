package games.my.mrgs.gc.data;

/**
 * Writes itself to the SDK's log.
 */
@Deprecated
public interface Printable {
    void print();
}
