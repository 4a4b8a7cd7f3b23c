/*
 * Caches files on disk by checksum, so hasFile and getFilePath find a stored file by checksum
 * alone, whatever its name. The lazy singleton's paths all come from NewsFlash's activity, so
 * NewsFlash must be initialised first.
 */
package com.dradavex.newsflash;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files kept in app storage by checksum: each checksum has its own folder
 * (files/newsflash/assets/checksum) holding the file under its name.
 */
public class LocalFileManager {
    private static final String LOG_TAG = "LocalFileManager";
    private static LocalFileManager _instance = null;

    public static LocalFileManager Instance() {
        if (_instance == null) {
            _instance = new LocalFileManager();
        }
        return _instance;
    }

    private File getFolder(String checksum) {
        return new File(NewsFlash.getInstance().getActivity().getFilesDir(), "newsflash/assets/" + checksum);
    }

    public boolean hasFile(String checksum) {
        return getFilePath(checksum) != null;
    }

    /**
     * The stored file's path, or null when nothing is stored for the checksum.
     */
    public String getFilePath(String checksum) {
        // listFiles returns null when the folder does not exist. Any file in the folder counts,
        // and with several files the first one listed is returned, in no set order.
        File[] files = getFolder(checksum).listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        return files[0].getAbsolutePath();
    }

    /**
     * Stores data as name under the checksum and returns its path, or null when it could not be
     * written.
     */
    public String addFile(String name, String checksum, byte[] data) {
        File folder = getFolder(checksum);
        // The result of mkdirs is not checked; a folder that cannot be made shows up as the write
        // below failing.
        folder.mkdirs();
        File file = new File(folder, name);
        try {
            // FileOutputStream truncates, so storing the same name under the same checksum again
            // overwrites the file.
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (Exception e) {
            NewsFlash.log(1, LOG_TAG, "addFile failed for " + name + ": " + e.getMessage());
            return null;
        }
        NewsFlash.log(Log.DEBUG, LOG_TAG, "stored " + data.length + " bytes as " + file.getPath());
        return file.getAbsolutePath();
    }
}
