/*
 * Checks how FileUtils.getFilenameFromUri names a content URI, using a ContentProvider registered
 * under the authority picked. For each query the provider answers one row taken from the URI path.
 * The first segment is the display name, and a second segment, when present, is given as a
 * mime_type column. A name without an extension must gain one only when a known type is given.
 */
package com.solrafen.snappii.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The name of a picked file, as its provider tells it. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /** Answers each file's name, and its type when the path has one after the name. */
    public static class Provider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A second path segment selects the typed cursor; with one segment the cursor has only
            // DISPLAY_NAME and SIZE.
            boolean typed = uri.getPathSegments().size() > 1;
            MatrixCursor cursor = new MatrixCursor(typed ? new String[]{OpenableColumns.DISPLAY_NAME, "mime_type"}
                    : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getPathSegments().get(0), typed ? uri.getPathSegments().get(1) : 0});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as created; it has nothing to set up.
            return true;
        }

        /**
         * The remaining overrides are required by ContentProvider and answer nothing: no type, no
         * inserted URI and no changed rows.
         */
        @Override
        public String getType(Uri uri) {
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

    @Test
    public void aNameWithoutExtensionTakesOneOnlyFromAKnownType() {
        Robolectric.setupContentProvider(Provider.class, "picked");

        // The typed case: application/pdf adds the .pdf extension.
        assertEquals("scan.pdf", FileUtils.getFilenameFromUri(RuntimeEnvironment.getApplication(), Uri.parse("content://picked/scan/application%2Fpdf")));
        // only the openable columns
        assertEquals("scan", FileUtils.getFilenameFromUri(RuntimeEnvironment.getApplication(), Uri.parse("content://picked/scan")));
        // a type the map doesn't know
        assertEquals("scan", FileUtils.getFilenameFromUri(RuntimeEnvironment.getApplication(), Uri.parse("content://picked/scan/application%2Fx-inventory")));
    }
}
