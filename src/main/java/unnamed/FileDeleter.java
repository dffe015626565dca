package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * File helpers for the app's hidden content folder: storage state, the media scanner, recursive
 * deletes and the chapter-file check.
 */
public class FileDeleter {

    /** True when external storage is mounted for reading and writing. */
    public boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when external storage can at least be read (mounted, or mounted read-only). */
    public boolean isStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** True while the media scanner is scanning a volume (its status row names the volume). */
    @SuppressWarnings("deprecation")
    public boolean isMediaScanning(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.getMediaScannerUri(),
                new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getString(0) != null;
        } finally {
            cursor.close();
        }
    }

    /** Deletes a file, or a directory with everything inside it; true when nothing of it is left. */
    public boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** True when the chapter file (the name plus the audio extension) exists in the directory. */
    public boolean fileExists(String name, File directory) {
        return new File(directory, name + AppConstants.FileTypes.extension).exists();
    }
}
