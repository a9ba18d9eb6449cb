/*
 * Serves the images content Uri from one growing list of files that scanner calls and gallery
 * inserts share. A file that is added gets the Uri ending in its one-based position, and file and
 * openFile map such a Uri back to that entry. Values passed to insert are copied into images so
 * tests can read them. get installs the provider only when none of this class is registered yet,
 * so within one test every call sees the same instance and lists.
 */
package com.lanrodex.business;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.lanrodex.business.contract.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's media store, as far as the app's pictures reach it: the media scanner that turns a
 * camera's output file into a content Uri, and the gallery that keeps the images put into it.
 * Each Uri content://media/external/images/media/N stands for the N-th file it knows.
 */
public class MediaStoreHost extends ContentProvider {
    /** What was put into the gallery, one entry per image. */
    public final List<ContentValues> images = new ArrayList<>();
    /**
     * A Uri's id is the file's position in this list plus one; entries are only ever appended, so
     * an id names the same file for the whole test.
     */
    private final List<File> files = new ArrayList<>();

    /** The media store of the running test, installed on first use. */
    public static MediaStoreHost get() {
        ContentProvider installed = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return installed instanceof MediaStoreHost ? (MediaStoreHost) installed
                : Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /** The file behind one of this store's Uris (or a file:// Uri, or the app's FileProvider Uri of its external cache). */
    public File file(Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());
        if (Constant.FILE_PROVIDER.equals(uri.getAuthority())) return new File(getContext().getExternalCacheDir(), uri.getLastPathSegment());
        // Any other Uri is read by its id: .../media/3 gives the third file added, and an id
        // outside 1 to the list size throws IndexOutOfBoundsException.
        return files.get((int) ContentUris.parseId(uri) - 1);
    }

    Uri add(File file) {
        files.add(file);
        // The id is the list size after the append, so the first file added gets 1.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The scanner: scan_file answers the content Uri of the file at arg. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // The method name and extras are not read: every call registers arg's path as a new file,
        // and a path registered twice gets a second id.
        out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        images.add(new ContentValues(values));
        // The new file is named after the id it is about to get: in an empty store the first
        // insert makes media-1 in the cache directory and answers .../media/1, while after two
        // scanner calls it would make media-3.
        return add(new File(getContext().getCacheDir(), "media-" + (files.size() + 1)));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
