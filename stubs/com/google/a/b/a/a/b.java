// Stand-in for the Drive file list, one page of a files list request (obfuscated com.google.a.b.a.a.b). It is a
// stand-in, not the real library: d() is the page's files, e() the token of the next page (null on the last one).
package com.google.a.b.a.a;

import java.util.List;

public class b {

    private final List<a> files;
    private final String nextPageToken;

    public b(List<a> files, String nextPageToken) {
        this.files = files;
        this.nextPageToken = nextPageToken;
    }

    public List<a> d() {
        return files;
    }

    public String e() {
        return nextPageToken;
    }
}
