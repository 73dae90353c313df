package games.my.mrgs.gc.data;

import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public interface IStorageManager {
    File getGCDir();

    /**
     * Empty when the file cannot be opened.
     */
    Optional<InputStream> getFileInputStream(File file);

    /**
     * Empty when the file cannot be opened.
     */
    Optional<OutputStream> getFileOutputStream(File file);
}
