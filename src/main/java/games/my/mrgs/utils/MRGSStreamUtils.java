package games.my.mrgs.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MRGSStreamUtils {

    private MRGSStreamUtils() {}

    /**
     * Copies everything left in in to out; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
    }
}
