/*
 * A parsed campaign set. fromMRGSMap reads the id, the bonus icon URL and its hash, and the
 * campaigns list, turning each entry into a GCDataItem where possible. It returns empty for null
 * or empty input, or when there is no campaigns list. The other methods derive the icon's file
 * name from the last URL segment, and its path inside the storage directory.
 */
package games.my.mrgs.gc.data;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class GCData implements Printable {
    private String gcId = "";
    private ArrayList<GCDataItem> campaigns = new ArrayList<>();
    private String bonusIcon = "";
    private String bonusIconHash = "";

    /**
     * A campaigns list that is present but empty still yields data of size 0, which
     * GCCampaignsProvider.isDataAvailable treats as unavailable.
     */
    public static Optional<GCData> fromMRGSMap(MRGSMap input) {
        MRGSLog.vp("GCData input data: " + input);
        if (input != null && input.size() > 0) {
            GCData result = new GCData();
            // Has no default, so a missing id leaves gcId null.
            result.gcId = (String) input.get("id");
            result.bonusIcon = (String) input.get("money_file", "");
            result.bonusIconHash = (String) input.get("money_file_hash", "");
            Optional<MRGSList> campaigns = Optional.ofNullable((MRGSList) input.get("campaigns"));
            if (campaigns.isPresent()) {
                MRGSList nested = campaigns.get();
                MRGSLog.vp("GCData got campaigns: " + nested.size());
                result.campaigns = new ArrayList<>(nested.size());
                if (nested.size() > 0) {
                    // Each entry is cast to MRGSMap; entries that GCDataItem.fromMRGSMap rejects
                    // are dropped without notice.
                    for (MRGSMap map : (Iterable<MRGSMap>) (Iterable) nested) {
                        Optional<GCDataItem> gcDataItem = GCDataItem.fromMRGSMap(map);
                        if (gcDataItem.isPresent()) {
                            result.campaigns.add(gcDataItem.get());
                        }
                    }
                }
                return Optional.of(result);
            }
        }
        return Optional.empty();
    }

    public String getId() {
        return gcId;
    }

    public Optional<String> getBonusIconFileName() {
        if (!MRGSStringUtils.isEmpty(bonusIcon)) {
            final String[] split = bonusIcon.split("/");
            return Optional.of(split[split.length - 1]);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Only builds the path inside the storage directory; it does not check that the file exists.
     */
    public Optional<File> getBonusIconLocalPath(IStorageManager storageManager) {
        final File dir = storageManager.getGCDir();
        final Optional<String> iconFilename = getBonusIconFileName();
        return iconFilename.isPresent() ? Optional.of(new File(dir, iconFilename.get())) : Optional.<File>empty();
    }

    public String getBonusIconUrl() {
        return bonusIcon;
    }

    public String getBonusIconHash() {
        return bonusIconHash;
    }

    public int size() {
        return campaigns != null ? campaigns.size() : 0;
    }

    public List<GCDataItem> getItems() {
        return campaigns != null ? campaigns : new ArrayList<>();
    }

    @Override
    public void print() {
        MRGSLog.vp("GCData id " + gcId);
        if (campaigns.size() == 0) {
            MRGSLog.vp("GCData is empty");
        } else {
            for (GCDataItem nested : campaigns) {
                nested.print();
            }
        }
    }

}
