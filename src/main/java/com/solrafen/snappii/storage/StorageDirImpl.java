/*
 * Hands out File objects inside one root directory, which is created when the object is
 * constructed. A plain name is resolved in one of three modes: replace an existing file, pick a
 * free numbered variant, or return the path unchanged. Cache keys are first turned into names by
 * the FilenameGenerator, with an extension taken from the key, and are then resolved the same way.
 */
package com.solrafen.snappii.storage;

import android.net.Uri;

import com.google.common.io.Files;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

class StorageDirImpl implements StorageDir {
    private final File root;
    private final FilenameGenerator generator;

    /**
     * Creates the root and any missing parent directories up front, so later files can be created
     * in it.
     */
    public StorageDirImpl(File root, FilenameGenerator generator) {
        this.root = root;
        this.generator = generator;
        this.root.mkdirs();
    }

    @Override
    public File newFile(String filename) {
        return newFile(filename, 0);
    }

    @Override
    public File newFile(final String filename, int mode){
        File result;
        // Mode 1 never touches existing files, and mode 0 deletes a file with the same name. Any
        // other mode returns the path without checking it.
        switch (mode){
            case 1:
                // pick a name that does not exist yet
                result = getNearestAvailableFileWithName(filename);
                break;
            case 0:
                // replace an existing file
                result = new File(get(), filename);
                if (result.exists()){
                    result.delete();
                }
                break;
            default:
                result = new File(get(), filename);
        }
        return result;
    }

    /**
     * Tries the name as given, then inserts (1), (2), ... before the extension until no file
     * exists. For example, with photo.jpg and photo(1).jpg present it returns photo(2).jpg, and
     * for notes, which has no extension, it yields notes(1).
     */
    private File getNearestAvailableFileWithName(String filename) {
        String baseName = Files.getNameWithoutExtension(filename);
        String extension = Files.getFileExtension(filename);
        int i = 1;
        File file = new File(root,filename);
        while (file.exists()) {
            // The dot is added only for a non-empty extension, so a name without an extension gets
            // no trailing dot.
            file = new File(root, baseName + "(" + i + ")" + (StringUtils.isNotEmpty(extension) ? "." + extension : ""));
            i++;
        }
        return file;
    }

    @Override
    public File newCachedFile(String cacheKey) {
       return newCachedFile(cacheKey, getFileExtension(cacheKey));
    }

    /**
     * Keys starting with http are parsed as URIs, so only the path supplies the extension and any
     * query string is ignored. Other keys, including null, go straight to FilenameUtils.
     */
    private String getFileExtension(String cacheKey) {
        String extension;
        if (cacheKey != null && cacheKey.startsWith("http")) {
            extension = FilenameUtils.getExtension(Uri.parse(cacheKey).getPath());
        } else {
            extension = FilenameUtils.getExtension(cacheKey);
        }
        return extension;
    }

    @Override
    public File newCachedFile(String cacheKey, int mode) {
        return newCachedFile(cacheKey, getFileExtension(cacheKey), mode);
    }

    @Override
    public File newCachedFile(String cacheKey, String extension) {
        // A null name from the generator yields null instead of a file, so callers must check the
        // result.
        String fileName = generator.generate(cacheKey);
        if (fileName == null) return null;
        // Blank extensions are skipped. The name then goes through newFile with mode 0 and
        // replaces any file of the same name.
        if (StringUtils.isNotBlank(extension)) {
            fileName += "." + extension;
        }
        return newFile(fileName);
    }

    @Override
    public File newCachedFile(String cacheKey, String extension, int mode) {
        String fileName = generator.generate(cacheKey);
        if (fileName == null) return null;
        if (StringUtils.isNotBlank(extension)) {
            fileName += "." + extension;
        }
        return newFile(fileName,mode);
    }

    @Override
    public File get() {
        return root;
    }

    public static StorageDir create(File parentDir, String name, FilenameGenerator filenameGenerator) {
        return new StorageDirImpl(new File(parentDir, name), filenameGenerator);
    }
}
