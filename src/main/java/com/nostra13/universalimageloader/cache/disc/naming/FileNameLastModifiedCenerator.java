package com.nostra13.universalimageloader.cache.disc.naming;

import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.io.File;

/**
 * Names cached files by the hash code of the uri. For a local file the file's last-modified time
 * is part of the name, so a file that changes in place is cached again instead of showing the old
 * copy.
 */
public class FileNameLastModifiedCenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        String key = imageUri;
        if (Scheme.ofUri(imageUri) == Scheme.FILE) {
            key += new File(Scheme.FILE.crop(imageUri)).lastModified();
        }
        return String.valueOf(key.hashCode());
    }
}
