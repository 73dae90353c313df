package games.my.mrgs.gc;

import android.content.Context;

import games.my.mrgs.gc.data.IStorageManager;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The GC dir is mrgs/gc in the app's own files dir.
 */
final class GCStorageManager implements IStorageManager {

    private final File dir;

    GCStorageManager(Context context) {
        dir = new File(context.getFilesDir(), "mrgs/gc");
        dir.mkdirs();
    }

    @Override
    public File getGCDir() {
        return dir;
    }

    @Override
    public Optional<InputStream> getFileInputStream(File file) {
        try {
            return Optional.of(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<OutputStream> getFileOutputStream(File file) {
        try {
            return Optional.of(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            return Optional.empty();
        }
    }
}
