/*
 * Holds one file created under the app storage root in four forms: its path relative to the root,
 * its whole path, the File, and a Uri for it. FileManager fills in every field through the
 * setters.
 */
package com.zennevio.jsfountain.file;

import android.net.Uri;

import java.io.File;

public class FileBean {
    private String wholePath;
    private String relativePath;
    private Uri uri;
    private File file;

    public File getFile() {
        return file;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public Uri getUri() {
        return uri;
    }

    public String getWholePath() {
        return wholePath;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setWholePath(String wholePath) {
        this.wholePath = wholePath;
    }
}
