// Stand-in for the Drive file list, one page of a files list request (com.google.api.services.drive.model.FileList).
// It is a stand-in, not the real library: getItems() is the page's files, getNextPageToken() the token of the next
// page (null on the last one).
package com.google.api.services.drive.model;

import java.util.List;

public class FileList {

    private final List<File> files;
    private final String nextPageToken;

    public FileList(List<File> files, String nextPageToken) {
        this.files = files;
        this.nextPageToken = nextPageToken;
    }

    public List<File> getItems() {
        return files;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }
}
