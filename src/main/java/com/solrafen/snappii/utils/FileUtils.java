/*
 * Static file helpers for an Android app: writing streams to files, extracting ZIP archives under
 * a target directory, copying files, turning a content or file Uri into a local copy in the app's
 * downloads storage, and looking up display names, extensions and MIME types. resolveContent ties
 * several of these together, naming the copy through getFilenameFromUri and filling it with
 * writeStreamToFile. The FileProvider helpers build shareable Uris and grant read access to the
 * apps that handle an intent.
 */
package com.solrafen.snappii.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.google.common.base.Splitter;
import com.google.common.io.ByteStreams;
import com.solrafen.snappii.storage.InternalStorageProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public final class FileUtils {
    /**
     * Failures are logged, not thrown, and both streams are closed in every case, including the
     * caller's input stream, so the caller must not reuse it.
     */
    public static void writeStreamToFile(InputStream inputStream, File file) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            ByteStreams.copy(inputStream, outputStream);
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Decompress the given File to the "to"
     * directory.
     */
    public static void unzip(File file, File to) {
        try {
            // A missing file is logged by the catch below; the opened stream is handed to the
            // stream overload, which closes it through its ZipInputStream.
            unzip(new FileInputStream(file), to);
        } catch (Exception e) {
            Timber.e(e, "Decompress unzip");
        }
    }

    /**
     * ZIP file stream is unzipped into the "to"
     */
    public static void unzip(InputStream zipFileStream, File to) {
        try (ZipInputStream zis = new ZipInputStream(zipFileStream)) {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                // Each entry is handled in its own try, so one bad entry is logged and skipped
                // while later entries are still extracted.
                try {
                    File newFile = new File(to.getAbsolutePath() + "/" + ze.getName());

                    String targetPath = to.getCanonicalPath();
                    String entryPath = newFile.getCanonicalPath();
                    // Canonical paths stop entries that climb out of the target: with target
                    // /data/out, an entry named ../x resolves to /data/x, which doesn't start with
                    // /data/out/, so it throws and the catch below skips it. The separator is
                    // appended before the prefix test so a sibling such as /data/outside is not
                    // accepted.
                    if (!entryPath.equals(targetPath)
                            && !entryPath.startsWith(targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator)) {
                        throw new IOException("Entry is outside of the target directory: " + ze.getName());
                    }

                    if (ze.isDirectory()) {
                        DirUtils.createDirectory(newFile);
                        continue;
                    } else {
                        // A file entry can come before any entry for its directory, so the parent
                        // chain is created for each file.
                        DirUtils.createDirectory(newFile.getParentFile());
                    }

                    try (FileOutputStream fout = new FileOutputStream(newFile)) {
                        ByteStreams.copy(zis, fout);

                        zis.closeEntry();
                        fout.flush();
                    }

                } catch (Exception e1) {
                    Timber.e(e1, "Decompres file unzip");
                }
            }
        } catch (Exception e2) {
            Timber.e(e2, "Decompress unzip");
        }
    }

    /**
     * A missing target is created first; an existing one is overwritten from the start by the
     * FileOutputStream, and the channel transfer copies from offset zero up to the source's size
     * at that moment.
     */
    public static void copy(File source, File target) throws IOException {
        if (!target.exists()) {
            if (!target.createNewFile()) {
                throw new IOException("Cannot create file " + target.getAbsolutePath());
            }
        }

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(target);
            FileChannel src = inputStream.getChannel();
            FileChannel dst = outputStream.getChannel();
            src.transferTo(0, src.size(), dst);
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * file is set before the stream is opened, so the download file is returned even when opening
     * or writing fails; such failures are only logged.
     */
    public static File resolveContent(Context context, String controlName, String ext, Uri uri) {
        File file = null;

        try {
            String name = getFilenameFromUri(context, uri);
            String shortFileName;

            if (StringUtils.isEmpty(name)) {
                shortFileName = Long.toString(System.currentTimeMillis());
            } else {
                shortFileName = name;
            }
            // For example controlName "sign", display name "scan.pdf" and ext "" give
            // "sign_scan.pdf", and ext "png" gives "sign_scan.pdf.png"; an empty display name is
            // replaced by the current time in milliseconds.
            String safeFileName = controlName + "_" + shortFileName;
            File downloadFile = InternalStorageProvider.getInstance().getAppStorage().downloads().newFile(safeFileName + (ext
                    .isEmpty() ? "" : "." + ext));
            file = downloadFile;

            InputStream inputStream = context.getContentResolver().openInputStream(
                    uri);
            writeStreamToFile(inputStream, downloadFile);
        } catch (IOException e) {
            Timber.e(e);
        }
        return file;
    }

    public static String getFilenameFromUri(Context context, Uri uri) {

        Timber.i("FLAG_GRANT_READ_URI_PERMISSION Permission result: " + context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // Schemes other than file and content return the empty string, as does a content query
        // that finds no rows.
        String result = "";

        if (uri.getScheme().equals("file")) {
            result = uri.getLastPathSegment();
        } else if (uri.getScheme().equals("content")) {

            String mimeType = "";
            String[] projection = {OpenableColumns.DISPLAY_NAME, "mime_type"};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                result = cursor.getString(columnIndex);

                // A display name without an extension gets one from the mime_type column, such as
                // "scan" plus "application/pdf" giving "scan.pdf". Without that column, or with a
                // type the map doesn't know, the name stays as it is.
                if (getFileExtension(result).isEmpty()) {
                    cursor.moveToFirst();
                    int mimeTypeIndex = cursor.getColumnIndex(projection[1]);
                    mimeType = mimeTypeIndex < 0 ? null : cursor.getString(mimeTypeIndex);

                    if (mimeType != null && !mimeType.isEmpty()) {
                        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                        result += extension == null ? "" : "." + extension;
                    }
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns an empty string for a file that doesn't exist, even when its name has an extension.
     */
    public static String getFileExtension(File file) {
        String extension = "";
        if (file.exists())
            extension = getFileExtension(file.getName());
        return extension;
    }

    /**
     * The extension comes from getFileExtension(File), so a file that doesn't exist leaves an
     * empty extension for the MIME lookup.
     */
    public static String getMimeType(Context context, File file) {

        String mimeType;
        Uri uri = Uri.fromFile(file);
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String extension = getFileExtension(file);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            mimeType = context.getContentResolver().getType(uri);
        }
        return mimeType;
    }

    public static String getMimeType(Context context, Uri uri) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            // Other schemes take the extension from the Uri text and lowercase it, so photo.JPG is
            // looked up as jpg.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Only JPEG and PNG count; a null type returns false.
     */
    public static boolean isImageMimeType(String mimeType) {
        return ("image/jpeg".equals(mimeType) || ("image/png".equals(mimeType)));
    }

    public static String getFileExtension(String fileName) {
        // Empty pieces are dropped, so "a.tar.gz" gives "gz", while "scan", ".bashrc" and "a."
        // give an empty string because fewer than two parts remain.
        List<String> nameParts = Splitter.on('.').omitEmptyStrings().splitToList(fileName);
        String fileExtension = "";
        if (nameParts.size() >= 2) {
            fileExtension = nameParts.get(nameParts.size() - 1);
        }
        return fileExtension;
    }

    public static boolean isFileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * On Lollipop and later the Uri comes from FileProvider with a fixed authority, which has to
     * match the provider the app declares; older versions get a plain file Uri.
     */
    public static Uri convertUriForFileProvider(Context context, File file) {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                FileProvider.getUriForFile(context, "com.snappii_corp.equipment_inventory_app.fileprovider", file)
                : Uri.fromFile(file);
    }

    public static boolean grantUriPermissionForFileProvider(Context context, Uri uri, Intent intent)
    {
        PackageManager pm = context.getPackageManager();
        // Read access goes to the package of every activity matching the intent; false means no
        // activity matched.
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean permissionGranted = false;

        for (ResolveInfo resolveInfo : resInfoList) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            permissionGranted = true;
        }
        return permissionGranted;
    }

    public static Uri convertUriForFileProvider(Context context, Uri uri)
    {
        // The Uri's path is treated as a local file path, so this suits file Uris rather than
        // content Uris.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? convertUriForFileProvider(context, new File(uri.getPath()))
                : uri;
    }

    public static String addPostfixToFileName(String fileName, String extension, String postfix)
    {
        String newFileName;
        // The last occurrence of the extension is the insert point: "photo.jpg" with ".jpg" and
        // "_1" gives "photo_1.jpg"; when the extension is absent the postfix is appended at the
        // end.
        int insertPoint = fileName.lastIndexOf(extension);
        if (insertPoint > -1)
        {
            newFileName = new StringBuilder(fileName).insert(insertPoint, postfix).toString();
        }
        else
        {
            newFileName = fileName + postfix;
        }
        return newFileName;
    }

    public static boolean isLocalFile(String path) {
        // Null or empty paths count as local; only a path starting with http, which also covers
        // https, is treated as remote.
        return !(StringUtils.isNotEmpty(path) && path.startsWith("http"));
    }
}
