/*
 * Resolves a MIME type from a file path and a local file-system path from a Uri. getPathFormUri
 * branches on whether the Uri is a document Uri and on its authority. External-storage documents
 * map onto the external storage root. Download and media documents become queries for the _data
 * column through getDataColumn. Other content Uris are queried directly, file Uris return their
 * own path, and every unmatched case yields null.
 */
package com.melsatra.insta360.editor.utils.file;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import java.io.File;

public class FileUtils {

    /**
     * 根据文件路径获取媒体类型
     */
    @Nullable
    public static String getMimeTypeFromFile(String filePath) {
        // Going through Uri.fromFile gives a URL-form string that getFileExtensionFromUrl can
        // parse. Lowercasing lets "JPG" match "jpg". An unknown extension gives a null result.
        File targetFile = new File(filePath);
        Uri targetFileUri = Uri.fromFile(targetFile);
        String extension = MimeTypeMap.getFileExtensionFromUrl(targetFileUri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * 根据 Uri 获取文件路径
     */
    public static @Nullable String getFilePathFromUrl(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        return getPathFormUri(context, uri);
    }

    private static String getPathFormUri(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split;
            String selection;
            String[] selectionArgs;
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Example: document id "primary:DCIM/a.jpg" splits into volume "primary" and
                // "DCIM/a.jpg", giving the storage root plus "/DCIM/a.jpg"; other volumes fall
                // through to null.
                split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Expects a numeric document id, which is appended as the row id; other ids yield null.
                try {
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri))), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Example: id "image:42" queries the images table with _id=42; video and audio ids
                // pick their own tables the same way.
                split = DocumentsContract.getDocumentId(uri).split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Content Uris that are not documents are asked for their _data column as is.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Asks for the single _data column and reads it from the first row. It returns null when the
     * cursor is null, has no rows, or the query or column lookup throws. The cursor is closed in
     * every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            // query failures yield no path
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

}
