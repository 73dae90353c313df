package games.my.mrgs.gc.data;

@Deprecated
public interface IDataReceiver {
    /**
     * Called on the UI thread.
     *
     * @param hasNewItems a campaign's bonus title is new since the data before
     */
    void onDataReceived(boolean hasNewItems);
}
