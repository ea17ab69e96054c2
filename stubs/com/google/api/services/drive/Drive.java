// Stand-in for the Drive service of the Drive client (com.google.api.services.drive.Drive), with its Builder, its
// Files resource and the requests that resource makes (List, Get, Insert, Update). It is a stand-in, not the real library: a small working
// replacement that keeps each account's files in a folder on this machine, <root>/<account name>/, where <root> is
// the system property "drive.stub.dir" or, when that is unset, the folder "drive" in the app's files dir. A file is
// stored as <id> (its content) and <id>.properties (its title and MIME type). A list query may join with "and" the
// clauses fullText contains '...' (matched against the title) and trashed = true|false (nothing here is trashed).
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Drive {

    private static final String ROOT_PROPERTY = "drive.stub.dir";
    private static final String META = ".properties";
    private static final int PAGE_SIZE = 100;
    private static final Pattern CLAUSE = Pattern.compile(
            "\\s*(\\w+)\\s*(contains|=)\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|(true|false))\\s*(?:and\\b|$)");

    private final GoogleAccountCredential credential;

    private Drive(GoogleAccountCredential credential) {
        this.credential = credential;
    }

    /** The files resource. */
    public Files files() {
        return new Files();
    }

    /** Builds the service. A local folder needs neither the transport nor the JSON factory. */
    public static class Builder {

        private final GoogleAccountCredential credential;

        public Builder(HttpTransport transport, JacksonFactory jsonFactory, GoogleAccountCredential credential) {
            this.credential = credential;
        }

        /** Sets the application name, which a local folder does not use. */
        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Drive build() {
            return new Drive(credential);
        }
    }

    public class Files {

        /** Lists the files. */
        public List list() {
            return new List();
        }

        /** Updates the file with this id: the fields the body sets, and the content. */
        public Update update(String id, File body, FileContent content) {
            return new Update(id, body, content);
        }

        /** Creates a file. */
        public Insert insert(File body, FileContent content) {
            return new Insert(body, content);
        }

        /** Gets the file with this id: its details by execute(), its content by executeMediaAndDownloadTo. */
        public Get get(String id) {
            return new Get(id);
        }

        public class List {

            private String query;
            private String pageToken;

            /** Sets the query. */
            public List setQ(String query) {
                this.query = query;
                return this;
            }

            /** Sets the token of the page to fetch; null or empty fetches the first. */
            public List setPageToken(String pageToken) {
                this.pageToken = pageToken;
                return this;
            }

            public String getPageToken() {
                return pageToken;
            }

            /** Fetches one page of the files that match the query. */
            public FileList execute() throws IOException {
                java.util.List<File> found = new ArrayList<>();
                for (File file : readAll()) {
                    if (matches(query, file)) {
                        found.add(file);
                    }
                }
                int from;
                try {
                    from = pageToken == null || pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
                } catch (NumberFormatException ex) {
                    throw new IOException("Invalid page token: " + pageToken);
                }
                if (from < 0 || from > found.size()) {
                    throw new IOException("Invalid page token: " + pageToken);
                }
                int to = Math.min(from + PAGE_SIZE, found.size());
                return new FileList(new ArrayList<>(found.subList(from, to)),
                        to < found.size() ? String.valueOf(to) : null);
            }
        }

        public class Get {

            private final String id;

            Get(String id) {
                this.id = id;
            }

            public File execute() throws IOException {
                return read(id);
            }

            /** Writes the file's content to the stream, which stays open. */
            public void executeMediaAndDownloadTo(OutputStream out) throws IOException {
                java.io.File stored = new java.io.File(folder(), id);
                if (!stored.isFile()) {
                    throw new FileNotFoundException("File not found: " + id);
                }
                InputStream in = new FileInputStream(stored);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.flush();
            }
        }

        public class Update {

            private final String id;
            private final File body;
            private final FileContent content;

            Update(String id, File body, FileContent content) {
                this.id = id;
                this.body = body;
                this.content = content;
            }

            /** Stores the content, then the details, and returns the stored file. */
            public File execute() throws IOException {
                String title = body.getTitle();
                String mimeType = body.getMimeType();
                String fileId = id;
                if (fileId == null) {
                    fileId = UUID.randomUUID().toString();
                } else {
                    File old = read(fileId);
                    if (title == null) title = old.getTitle();
                    if (mimeType == null) mimeType = old.getMimeType();
                }
                java.io.File folder = folder();
                folder.mkdirs();
                InputStream in = new FileInputStream(content.getFile());
                try {
                    OutputStream out = new FileOutputStream(new java.io.File(folder, fileId));
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                Properties details = new Properties();
                if (title != null) details.setProperty("title", title);
                if (mimeType != null) details.setProperty("mimeType", mimeType);
                OutputStream out = new FileOutputStream(new java.io.File(folder, fileId + META));
                try {
                    details.store(out, null);
                } finally {
                    out.close();
                }
                return read(fileId);
            }
        }

        /** An update of no file yet: it stores the file under a new id. */
        public class Insert extends Update {

            Insert(File body, FileContent content) {
                super(null, body, content);
            }
        }
    }

    /** The folder of the credential's account. */
    private java.io.File folder() throws UserRecoverableAuthIOException {
        String account = credential.getSelectedAccountName();
        if (account == null) {
            throw new UserRecoverableAuthIOException(credential);
        }
        String root = System.getProperty(ROOT_PROPERTY);
        java.io.File base = root != null
                ? new java.io.File(root)
                : new java.io.File(credential.getContext().getFilesDir(), "drive");
        return new java.io.File(base, account);
    }

    private File read(String id) throws IOException {
        java.io.File meta = new java.io.File(folder(), id + META);
        if (!meta.isFile()) {
            throw new FileNotFoundException("File not found: " + id);
        }
        Properties details = new Properties();
        InputStream in = new FileInputStream(meta);
        try {
            details.load(in);
        } finally {
            in.close();
        }
        File file = new File();
        file.setId(id);
        file.setTitle(details.getProperty("title"));
        file.setMimeType(details.getProperty("mimeType"));
        return file;
    }

    /** All stored files, by id. */
    private List<File> readAll() throws IOException {
        List<File> files = new ArrayList<>();
        java.io.File[] stored = folder().listFiles();
        if (stored == null) {
            return files;
        }
        Arrays.sort(stored);
        for (java.io.File meta : stored) {
            String name = meta.getName();
            if (name.endsWith(META)) {
                files.add(read(name.substring(0, name.length() - META.length())));
            }
        }
        return files;
    }

    /** Whether the file meets every clause of the query; a clause this store does not know fails the request. */
    private static boolean matches(String query, File file) throws IOException {
        if (query == null) {
            return true;
        }
        boolean match = true;
        Matcher clause = CLAUSE.matcher(query);
        int at = 0;
        while (at < query.length()) {
            clause.region(at, query.length());
            if (!clause.lookingAt()) {
                throw new IOException("Invalid query: " + query);
            }
            String field = clause.group(1);
            String operator = clause.group(2);
            String text = clause.group(3);
            if (field.equals("fullText") && operator.equals("contains") && text != null) {
                String title = file.getTitle();
                match &= title != null && title.contains(text.replaceAll("\\\\(.)", "$1"));
            } else if (field.equals("trashed") && operator.equals("=") && clause.group(4) != null) {
                match &= !Boolean.parseBoolean(clause.group(4));
            } else {
                throw new IOException("Invalid query: " + query);
            }
            at = clause.end();
        }
        return match;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
