// Stand-in for the Drive file model (com.google.api.services.drive.model.File). It is a stand-in, not the real
// library: setTitle and setMimeType set what a create or update request stores, getId() is the id the store gave the
// file.
package com.google.api.services.drive.model;

public class File {

    private String id;
    private String title;
    private String mimeType;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }
}
