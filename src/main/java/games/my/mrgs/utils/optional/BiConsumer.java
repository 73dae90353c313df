/*
 * Two-argument callback, used for the transfer manager's reply handlers.
 */
package games.my.mrgs.utils.optional;

public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
