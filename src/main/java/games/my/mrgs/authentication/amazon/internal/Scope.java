package games.my.mrgs.authentication.amazon.internal;

/**
 * A Login with Amazon scope by its name, for example "profile".
 */
final class Scope implements com.amazon.identity.auth.device.api.authorization.Scope {

    private final String name;

    Scope(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
