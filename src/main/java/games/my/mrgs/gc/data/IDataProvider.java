/*
 * Contract for a campaigns data source. The campaigns reply or its failure is fed in through
 * proceedData or dataLoadingError, and subscribed IDataReceivers hear whether new items arrived.
 */
package games.my.mrgs.gc.data;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.optional.Optional;

import java.util.List;

@Deprecated
public interface IDataProvider {
    /**
     * The server's campaigns reply.
     */
    void proceedData(@NonNull MRGSMap input);

    /**
     * The campaigns request failed.
     */
    void dataLoadingError();

    void subscribe(@NonNull IDataReceiver receiver);

    void unsubscribe(@NonNull IDataReceiver receiver);

    boolean isDataAvailable();

    List<GCDataItem> getDataItems();

    Optional<GCData> getData();

    void loadData(boolean force);

    void invalidate();
}
