// Stand-in for the Drive file model (obfuscated com.google.a.b.a.a.a). It is a stand-in, not the real library:
// b(title) and a(mimeType) set what a create or update request stores, d() is the id the store gave the file.
package com.google.a.b.a.a;

public class a {

    private String id;
    private String title;
    private String mimeType;

    public void b(String title) {
        this.title = title;
    }

    public void a(String mimeType) {
        this.mimeType = mimeType;
    }

    public String d() {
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
