package games.my.mrgs;

import java.util.Locale;

/**
 * Facts about the device.
 */
public final class MRGSDevice {

    private static final MRGSDevice INSTANCE = new MRGSDevice();

    public static MRGSDevice getInstance() {
        return INSTANCE;
    }

    /**
     * The device language, for example "en".
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
