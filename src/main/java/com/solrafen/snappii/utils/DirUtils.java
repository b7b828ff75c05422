/*
 * Static helpers for local directory trees: creating a directory path, emptying a directory
 * recursively, and copying a file or a whole tree to another location depth first.
 */
package com.solrafen.snappii.utils;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class DirUtils {
    /**
     * Returns the same File so the call can be used inline; when the path already exists, even as
     * a plain file, nothing is created, and the mkdirs result is not checked.
     */
    public static File createDirectory(File f) {
        if (!f.exists()) {
            f.mkdirs();
        }

        return f;
    }

    public static void clearDirectory(File f) {
        if (f == null || !f.isDirectory()) {
            return;
        }

        File[] files = f.listFiles();
        if (files == null)
            return;

        for (File file : files) {
            if (file.isDirectory()) {
                // Children are emptied before delete because File.delete removes only empty
                // directories; the directory passed in is kept and only its contents go.
                clearDirectory(file);
            }
            file.delete();
        }
    }

    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdirs();
            }

            String contains[] = sourceLocation.list();
            // Each child name is recursed into under both roots, so a subdirectory is created on
            // the target before any of its files are written.
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {
                // Creating new File instances
                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, contains[i]),
                        new File(targetLocation, contains[i]));
            }
        } else {
            FileInputStream in = null;
            FileOutputStream out = null;

            try {
                in = new FileInputStream(sourceLocation);
                out = new FileOutputStream(targetLocation);

                ByteStreams.copy(in, out);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
        }
    }
}
