// Stand-in for the old Dropbox Core SDK's DropboxAPI (com.dropbox.client2, not served here). The
// Dropbox it reaches is a folder of this machine: the system property valrivik.dropbox.dir, else
// <java.io.tmpdir>/valrivik-dropbox; Dropbox paths are paths under it. Every call needs a linked
// session.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DropboxAPI<SESS_T extends Session> {

    /** A file or folder: its path, its last change ("EEE, dd MMM yyyy HH:mm:ss Z") and a folder's contents. */
    public static class Entry {
        public String path;
        public String modified;
        public long bytes;
        public boolean isDir;
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public static class DropboxFileInfo {
        private final long length;

        DropboxFileInfo(long length) {
            this.length = length;
        }

        public long getFileSize() {
            return length;
        }
    }

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    private File local(String path) throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
        // Paths resolve in a local folder, not on Dropbox; File(root, path) puts a path with a
        // leading slash under root too.
        File root = new File(System.getProperty("valrivik.dropbox.dir",
                new File(System.getProperty("java.io.tmpdir"), "valrivik-dropbox").getPath()));
        return new File(root, path);
    }

    private static Entry entry(String path, File file) {
        Entry entry = new Entry();
        entry.path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        entry.modified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(file.lastModified()));
        entry.bytes = file.length();
        entry.isDir = file.isDirectory();
        return entry;
    }

    /**
     * hash and rev are ignored, so unlike the Dropbox SDK this never reports an unchanged folder
     * or an old revision.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File file = local(path);
        if (!file.exists()) {
            throw new DropboxException("Not found: " + path);
        }
        Entry entry = entry(path, file);
        if (list && file.isDirectory()) {
            entry.contents = new ArrayList<>();
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length && i < fileLimit; i++) {
                entry.contents.add(entry(entry.path + "/" + children[i].getName(), children[i]));
            }
        }
        return entry;
    }

    public Entry putFileOverwrite(String path, InputStream is, long length, ProgressListener listener) throws DropboxException {
        File file = local(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            copy(is, out, length, listener);
        } catch (IOException e) {
            throw new DropboxException(e.toString());
        }
        return entry(path, file);
    }

    /**
     * rev is ignored, so the current file is always read; a missing file fails as a wrapped
     * IOException.
     */
    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
        File file = local(path);
        try (InputStream in = new FileInputStream(file)) {
            copy(in, os, file.length(), listener);
        } catch (IOException e) {
            throw new DropboxException(e.toString());
        }
        return new DropboxFileInfo(file.length());
    }

    /**
     * Any failed delete is reported as not found; File.delete also refuses a non-empty folder,
     * which Dropbox would remove.
     */
    public void delete(String path) throws DropboxException {
        File file = local(path);
        if (!file.delete()) {
            throw new DropboxException("Not found: " + path);
        }
    }

    private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[4096];
        long done = 0;
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            done += n;
            if (listener != null) {
                listener.onProgress(done, total);
            }
        }
    }
}
