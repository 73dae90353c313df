/*
 * Keeps the current campaign data set, fetched from the server or restored from gc.json in the
 * storage directory, and tells subscribed receivers on the UI thread. loadData starts a background
 * pass. A forced load goes straight to a download. Otherwise fresh in-memory data is announced
 * again, or a cached file saved under the device's current language is restored, or else a
 * download is queued. Server responses enter through proceedData, which parses them, records any
 * social user id into the credentials, compares bonus titles with the old data, saves the file and
 * notifies. The downloading flag keeps one load in flight until a response, an error or a
 * completed local pass clears it.
 */
package games.my.mrgs.gc.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.gc.auth.IGCCredentials;
import games.my.mrgs.gc.requests.GCCheckCampaigns;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Optional;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@Deprecated
public class GCCampaignsProvider implements IDataProvider, ITestDataProvider {

    /**
     * Compared with differences of MRGS.timeUnix values; taken as Unix seconds, 21600 is six
     * hours.
     */
    private static final long EXPIRE_TIME = 21600;

    /**
     * Empty until the first successful parse, and again after invalidate.
     */
    private Optional<GCData> data = Optional.empty();
    /**
     * Guarded by its own lock, because receivers can subscribe while notifyData runs on the UI
     * thread.
     */
    private final Set<IDataReceiver> dataUpdateReceivers = new HashSet<>();

    //data props
    private int lastUpdateTime;
    private boolean downloading;
    /**
     * Remembers the flag from the last loadData; notifyData reads it, so results of a forced load
     * are never flagged as new items.
     */
    private boolean force;

    //test mode flags
    private boolean testIgnoreUser;
    /**
     * Sent with the request only when testMode is on; it may be null.
     */
    private @Nullable String testGameCenterID;
    private boolean testMode;

    private IStorageManager storageManager;
    private IGCCredentials credentials;

    public GCCampaignsProvider(@NonNull IStorageManager storageManager, IGCCredentials credentials, boolean testMode) {
        this.storageManager = storageManager;
        this.credentials = credentials;
        this.testMode = testMode;
    }

    @Override
    public synchronized void proceedData(@NonNull MRGSMap input) {
        // Server input is stamped with the current time and treated as not restored, so it is
        // compared, saved and clears the downloading flag.
        proceedData(input, MRGS.timeUnix(), false);
    }

    private void proceedData(@NonNull MRGSMap input, int lastUpdateTime, boolean isRestored) {
        boolean newItems = false;
        Optional<GCData> newdata = GCData.fromMRGSMap(input);
        // Server input clears it even when it yields no data, so a later loadData can retry. A
        // restore leaves it to loadData, as a download may follow.
        if (!isRestored) {
            downloading = false;
        }
        if (newdata.isPresent()) {
            newdata.get().print();
            tryToFindUserId(input);
            this.lastUpdateTime = lastUpdateTime;
            if (data != null && !isRestored) {
                // Only server data is compared; restored data always notifies with newItems false.
                newItems = compareContent(newdata, data);
            }
            data = newdata;
            if (!isRestored) {
                // Only the raw server map is written, so a restore never rewrites the file and the
                // saved timestamp stays at the original download.
                saveData(input);
            }
            notifyData(newItems);
        } else {
            MRGSLog.vp("GCCampaignsProvider no data to proceed");
        }
    }

    @Override
    public void dataLoadingError() {
        downloading = false;
    }

    @Override
    public void subscribe(@NonNull IDataReceiver receiver) {
        synchronized (dataUpdateReceivers) {
            dataUpdateReceivers.add(receiver);
        }
    }

    @Override
    public void unsubscribe(@NonNull IDataReceiver receiver) {
        synchronized (dataUpdateReceivers) {
            dataUpdateReceivers.remove(receiver);
        }
    }

    /**
     * Needs at least one campaign and an age below EXPIRE_TIME. Example: data saved at 1000 is
     * available at 22000 (age 21000) and expired at 22600 (age 21600).
     */
    @Override
    public boolean isDataAvailable() {
        int invalidateTime = MRGS.timeUnix() - lastUpdateTime;
        return this.data.isPresent() && this.data.get().size() > 0 && invalidateTime < EXPIRE_TIME;
    }

    @Override
    public List<GCDataItem> getDataItems() {
        // Returns a new empty list when nothing is loaded.
        return this.data.isPresent() ? this.data.get().getItems() : new ArrayList<GCDataItem>();
    }

    @Override
    public Optional<GCData> getData() {
        return this.data;
    }

    /**
     * Calls made while a load is in flight are ignored entirely, forced ones included.
     */
    @Override
    public void loadData(final boolean force) {
        if (!downloading) {
            downloading = true;
            this.force = force;
            MRGSThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    if (force) {
                        // The flag stays set until proceedData or dataLoadingError clears it.
                        downloadData(force);
                    } else {
                        if (isDataAvailable()) {
                            // Fresh data is announced again as not new, and nothing is fetched.
                            downloading = false;
                            notifyData(false);
                        } else if (!restoreData()) {
                            // The restore failed, or the restored data is stale or empty, so a
                            // download follows while the flag stays set.
                            downloadData(force);
                        } else {
                            // A successful restore does not clear the flag inside proceedData, so
                            // it is cleared here.
                            downloading = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true when there was no old data, when a new id has a non-empty bonus title, or when
     * an existing id's bonus title changed. Removed items and other field changes do not count.
     * Example: old {a:"x"} against new {a:"x", b:""} gives false; against new {a:"y"} it gives
     * true.
     */
    private boolean compareContent(Optional<GCData> newdata, Optional<GCData> data) {
        if (!data.isPresent()) {
            return true;
        }
        if (!newdata.isPresent()) {
            return false;
        }
        // Keyed by item id; if an id repeats, the last old item wins.
        Map<String, GCDataItem> oldmap = new TreeMap<>();
        GCData gcData = data.get();
        for (GCDataItem item : gcData.getItems()) {
            oldmap.put(item.getId(), item);
        }
        gcData = newdata.get();
        for (GCDataItem item : gcData.getItems()) {
            GCDataItem olditem = oldmap.get(item.getId());
            if (olditem == null) {
                if (!MRGSStringUtils.isEmpty(item.getBonusTitle())) {
                    return true;
                }
            } else if (!olditem.getBonusTitle().equals(item.getBonusTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the file opens and parses, its locale is non-empty and matches the
     * device language, and the restored data is then available. Stale restored data still replaces
     * the in-memory data and notifies receivers before the download that follows.
     */
    private boolean restoreData() {
        File gcFile = new File(storageManager.getGCDir(), "gc.json");
        final Optional<InputStream> fileInputStream = storageManager.getFileInputStream(gcFile);
        if (fileInputStream.isPresent()) {
            InputStream gcInputStream = fileInputStream.get();
            Optional<MRGSMap> mrgsMapOptional = getGCDataFromInputStream(gcInputStream);
            if (mrgsMapOptional.isPresent()) {
                // A missing timestamp defaults to 0, so that data counts as expired straight away.
                int updateTime = (Integer) mrgsMapOptional.get().get("last_update_time", 0);
                String locale = (String) mrgsMapOptional.get().get("locale", "");
                if (!MRGSStringUtils.isEmpty(locale) && MRGSDevice.getInstance().getLanguage().equals(locale)) {
                    proceedData((MRGSMap) mrgsMapOptional.get().get("gc_data", new MRGSMap()), updateTime, true);
                    return isDataAvailable();
                }
            }
        }
        return false;
    }

    /**
     * Wraps the server map with its timestamp and the device language, the same three keys that
     * restoreData reads back.
     */
    private void saveData(@NonNull MRGSMap input) {
        File gcFile = new File(storageManager.getGCDir(), "gc.json");
        Optional<OutputStream> fileOutputStreamOptional = storageManager.getFileOutputStream(gcFile);

        if (fileOutputStreamOptional.isPresent()) {
            final OutputStream outputStream = fileOutputStreamOptional.get();
            MRGSMap toSave = new MRGSMap();
            toSave.put("gc_data", input);
            toSave.put("last_update_time", lastUpdateTime);
            toSave.put("locale", MRGSDevice.getInstance().getLanguage());
            writeGCDataToOutputStream(toSave, outputStream);
        }
    }

    /**
     * Reads the whole stream as UTF-8 and parses it as JSON. An empty file or an IOException gives
     * an empty result.
     */
    private Optional<MRGSMap> getGCDataFromInputStream(InputStream gcInputStream) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            MRGSStreamUtils.copy(gcInputStream, buffer);
            buffer.flush();
            gcInputStream.close();
            String jsonToDecode = new String(buffer.toByteArray(), Charset.forName("utf-8"));
            buffer.close();
            if (!MRGSStringUtils.isEmpty(jsonToDecode)) {
                return Optional.ofNullable(MRGSJson.mapWithString(jsonToDecode));
            }
        } catch (IOException e) {
            MRGSLog.error(e);
        }
        return Optional.empty();
    }

    /**
     * Writes the map as UTF-8 JSON and closes the stream; an IOException is only logged.
     */
    private void writeGCDataToOutputStream(MRGSMap input, OutputStream output) {
        try {
            String dataToWrite = MRGSJson.stringWithMap(input);
            output.write(dataToWrite.getBytes(Charset.forName("utf-8")));
            output.flush();
            output.close();
        } catch (IOException e) {
            MRGSLog.error(e);
        }
    }

    /**
     * Posts to the UI thread and copies the receivers under the lock, so callbacks can subscribe
     * or unsubscribe during the loop.
     */
    private void notifyData(final boolean newdata) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                LinkedList<IDataReceiver> tempReceivers;
                synchronized (dataUpdateReceivers) {
                    tempReceivers = new LinkedList<>(dataUpdateReceivers);
                }
                for (IDataReceiver item : tempReceivers) {
                    // force is read when the runnable runs, not when notifyData was called.
                    item.onDataReceived(!force && newdata);
                }
            }
        });
    }

    /**
     * Drops the data but keeps lastUpdateTime, so the next non-forced loadData restores or
     * downloads.
     */
    @Override
    public void invalidate() {
        data = Optional.empty();
    }

    /**
     * Acts only when both social and socialUserId are present. An Integer or String id is stored;
     * an id of any other type is skipped, but social is still set and saved.
     */
    private void tryToFindUserId(MRGSMap input) {
        if (input != null) {
            String social = (String) input.get("social");
            if (social != null) {
                Object userId = input.get("socialUserId");
                if (userId != null) {
                    if (userId instanceof Integer) {
                        credentials.setUserId(String.valueOf(userId));
                    } else if (userId instanceof String) {
                        credentials.setUserId((String) userId);
                    }
                    credentials.setSocial(social);
                    credentials.save();
                }
            }
        }
    }

    /**
     * Builds a GCCheckCampaigns request and hands it to the transfer manager's sending buffer. The
     * user is identified by the stored user id if it is non-empty, otherwise by the token if it is
     * non-null, otherwise not at all.
     */
    private void downloadData(boolean forceSend) {
        final GCCheckCampaigns.Builder builder = new GCCheckCampaigns.Builder();
        // Test settings go out only in test mode, whatever setID or ignoreUser have stored.
        if (testMode) {
            builder.setID(testGameCenterID);
            builder.ignoreUser(testIgnoreUser);
            builder.testMode(true);
        }
        if (!MRGSStringUtils.isEmpty(credentials.getUserId())) {
            builder.setSocial(credentials.getSocial());
            builder.setUserId(credentials.getUserId());
        } else if (credentials.getToken() != null) {
            builder.setSocial(credentials.getSocial());
            builder.setToken(credentials.getToken());
        }
        builder.sendNow(forceSend);
        MRGSTransferManager.addToSendingBuffer(builder.build());
    }

    /* ****************************************************************** */
    /* Test Data Provider                                                 */
    /* ****************************************************************** */

    @Override
    public void setID(String gc_id) {
        // Has an effect only when the provider was built with testMode on.
        this.testGameCenterID = gc_id;
    }

    @Override
    public void ignoreUser(boolean enable) {
        this.testIgnoreUser = enable;
    }
}
