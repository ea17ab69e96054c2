// Stand-in for the Drive client's file content (com.google.api.client.http.FileContent). It is a stand-in, not the
// real library: a local file and its MIME type, read when a create or update request runs.
package com.google.api.client.http;

import java.io.File;

public class FileContent {

    private final String type;
    private final File file;

    public FileContent(String type, File file) {
        this.type = type;
        this.file = file;
    }

    public String getType() {
        return type;
    }

    public File getFile() {
        return file;
    }
}
