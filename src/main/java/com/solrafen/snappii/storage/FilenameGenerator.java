package com.solrafen.snappii.storage;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

/**
 * Names a cached file after its key (a URL or a name): the key's MD5 in hex, so the same key
 * always finds the same file. No key, no name.
 */
public class FilenameGenerator {

    /**
     * The deprecation warning comes from md5.
     */
    @SuppressWarnings("deprecation")
    public String generate(String key) {
        if (key == null) return null;
        // Always 32 lowercase hex characters with no extension, whatever the key's length.
        return Hashing.md5().hashString(key, StandardCharsets.UTF_8).toString();
    }
}
