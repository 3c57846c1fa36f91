/*
 * Serves files from the cache's apk folder through content URIs, always opened read-only, and
 * reports the package-archive type for every URI; the table operations change and return nothing.
 */
package com.norvanix.kiosk.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/** Hands the downloaded update (content://<package>.fileprovider/apk/<file>) to the package installer, read-only. */
public final class ApkFileProvider extends ContentProvider {
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; it keeps no state to set up.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // Only URIs of exactly two path segments starting with apk are served: apk/update.apk maps
        // to cacheDir/apk/update.apk, while apk/a/b or files/x fail.
        if (segments.size() != 2 || !segments.get(0).equals("apk")) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(new File(getContext().getCacheDir(), "apk"), segments.get(1));
        // A file that isn't there makes open throw FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return APK_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
