package games.my.mrgs.gc.data;

/**
 * Settings sent with the campaigns request in the SDK's test mode.
 */
@Deprecated
public interface ITestDataProvider {
    void setID(String gc_id);

    void ignoreUser(boolean enable);
}
