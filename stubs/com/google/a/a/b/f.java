// Stand-in for the Drive client's file content (obfuscated com.google.a.a.b.f). It is a stand-in, not the real
// library: a local file and its MIME type, read when a create or update request runs.
package com.google.a.a.b;

import java.io.File;

public class f {

    private final String type;
    private final File file;

    public f(String type, File file) {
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
