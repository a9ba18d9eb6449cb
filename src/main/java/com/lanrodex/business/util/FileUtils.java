/*
 * Turns a file or content Uri into a local path for callers that need a File. getPath first asks
 * the content resolver for the _data column and falls back to copyToCache, which copies the Uri's
 * bytes into the app's cache, so a content Uri with no readable file behind it still gets a path.
 */
package com.lanrodex.business.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 取得 Uri 对应的本地文件路径。file 直接取路径；content 先查 _data 列，
     * 查不到时把内容复制到缓存目录下的临时文件并返回其路径。
     * 取不到时返回空串，调用方 new File(path).exists() 即为 false。
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Any failure of the query is printed and ignored, leaving path null so the copy below
            // is tried.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A _data value that does not exist on disk is passed over and the bytes are copied
        // instead.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        // Named from the current time with a .jpg ending whatever the content is; every call
        // leaves a new file in the cache directory.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                // A null stream and any read or write error both end in the empty string.
                return "";
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
