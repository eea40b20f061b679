// Stand-in for the PickiT library (com.hbisoft.pickit, not served): a working replacement that
// turns a picked Uri into a file path. A file Uri gives its own path; any other Uri (content://)
// is copied on a background thread into a temporary folder of the app's cache, reporting progress,
// and the copy's path is reported on the main thread.
package com.hbisoft.pickit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PickiT {
    private static final String TEMP_FOLDER = "pickit_temp";

    private final Context context;
    private final PickiTCallbacks listener;
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PickiT(Context context, PickiTCallbacks listener, Activity activity) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * apiLevel is ignored in this stub, while PickiT uses it to choose how it resolves the Uri.
     */
    public void getPath(Uri uri, int apiLevel) {
        if (uri == null) {
            listener.PickiTonCompleteListener(null, false, false, false, "No file was chosen");
            return;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            listener.PickiTonCompleteListener(uri.getPath(), false, false, true, "");
            return;
        }
        // Every non-file Uri is copied here and reported with wasDriveFile false, while PickiT
        // marks a Google Drive Uri's copy with wasDriveFile true.
        listener.PickiTonUriReturned();
        listener.PickiTonStartListener();
        new Thread(() -> copy(uri), "PickiT-copy").start();
    }

    private void copy(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        long size = -1;
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0) name = cursor.getString(nameIndex);
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex);
            }
        } catch (RuntimeException ignored) {
            // Providers that do not answer queries still let the content be read.
        }
        if (name == null || name.isEmpty()) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            name = "file_" + System.currentTimeMillis() + (extension != null ? "." + extension : "");
        }
        File folder = new File(context.getCacheDir(), TEMP_FOLDER);
        File target = new File(folder, new File(name).getName());
        try {
            if (!folder.exists() && !folder.mkdirs()) throw new java.io.IOException("Cannot create " + folder);
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
                if (in == null) throw new java.io.IOException("Cannot open " + uri);
                byte[] buffer = new byte[8192];
                long copied = 0;
                int lastProgress = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    copied += read;
                    if (size > 0) {
                        int progress = (int) (copied * 100 / size);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mainHandler.post(() -> listener.PickiTonProgressUpdate(progress));
                        }
                    }
                }
            }
            String path = target.getAbsolutePath();
            mainHandler.post(() -> listener.PickiTonCompleteListener(path, false, true, true, ""));
        } catch (Exception e) {
            target.delete();
            String reason = e.getMessage();
            mainHandler.post(() -> listener.PickiTonCompleteListener(null, false, true, false, reason));
        }
    }

    public void deleteTemporaryFile(Context context) {
        File folder = new File(context.getCacheDir(), TEMP_FOLDER);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }
}
