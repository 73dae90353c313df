package games.my.mrgs.internal.utils;

import games.my.mrgs.utils.optional.BiConsumer;

public final class Consumers {

    private Consumers() {}

    /**
     * A consumer that ignores what it gets.
     */
    public static <T, U> BiConsumer<T, U> emptyBiConsumer() {
        return (t, u) -> { };
    }
}
