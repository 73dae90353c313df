package games.my.mrgs.gc.data;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.optional.Optional;

/**
 * One campaign: its id and bonus title.
 */
@Deprecated
public class GCDataItem implements Printable {
    private String id;
    private String bonusTitle;

    /**
     * Empty when the map has no id. A missing bonus title reads "".
     */
    public static Optional<GCDataItem> fromMRGSMap(MRGSMap input) {
        final Object id = input.get("id");
        if (id == null) return Optional.empty();
        final GCDataItem item = new GCDataItem();
        item.id = String.valueOf(id);
        item.bonusTitle = String.valueOf(input.get("bonus_title", ""));
        return Optional.of(item);
    }

    public String getId() {
        return id;
    }

    public String getBonusTitle() {
        return bonusTitle;
    }

    @Override
    public void print() {
        MRGSLog.vp("GCDataItem id " + id + " bonus title " + bonusTitle);
    }
}
