package app.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Size-bounded cache of files in one directory, used by ImageCache for thumbnails. Each key has
 * valueCount files named "key.index"; an edit writes "key.index.tmp" and commit renames them into
 * place. When the files grow past maxSize, the least recently used entries are deleted. A change
 * of appVersion or valueCount empties the directory.
 */
public final class DiskLruCache {
    public static final String VERSION_FILE = "cache.version";

    public final File directory;
    public final int valueCount;
    public final long maxSize;

    public DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        String stamp = appVersion + "," + valueCount;
        File versionFile = new File(directory, VERSION_FILE);
        String old = null;
        if (versionFile.exists()) {
            byte[] data = new byte[(int) versionFile.length()];
            InputStream in = new FileInputStream(versionFile);
            try {
                int n = in.read(data);
                old = new String(data, 0, Math.max(n, 0), "UTF-8");
            } finally {
                in.close();
            }
        }
        if (!stamp.equals(old)) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            OutputStream out = new FileOutputStream(versionFile);
            try {
                out.write(stamp.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        return new DiskLruCache(directory, valueCount, maxSize);
    }

    public File valueFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    /**
     * The entry's values, or null when the key has no complete entry. Reading marks it as used.
     */
    public synchronized Snapshot get(String key) throws IOException {
        InputStream[] ins = new InputStream[valueCount];
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            File f = valueFile(key, i);
            if (!f.exists()) {
                for (int j = 0; j < i; j++) {
                    ins[j].close();
                }
                return null;
            }
            f.setLastModified(now);
            ins[i] = new FileInputStream(f);
        }
        return new Snapshot(ins);
    }

    public synchronized Editor edit(String key) {
        return new Editor(key);
    }

    public synchronized boolean remove(String key) {
        boolean removed = false;
        for (int i = 0; i < valueCount; i++) {
            removed |= valueFile(key, i).delete();
        }
        return removed;
    }

    public synchronized long size() {
        long size = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.getName().equals(VERSION_FILE)) {
                    size += f.length();
                }
            }
        }
        return size;
    }

    /**
     * Deletes the oldest value files until the cache fits maxSize.
     */
    public synchronized void trimToSize() {
        long size = size();
        if (size <= maxSize) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (size <= maxSize) {
                break;
            }
            if (f.getName().equals(VERSION_FILE) || f.getName().endsWith(".tmp")) {
                continue;
            }
            size -= f.length();
            f.delete();
        }
    }

    public final class Snapshot {
        public final InputStream[] ins;

        public Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }
    }

    public final class Editor {
        public final String key;

        public Editor(String key) {
            this.key = key;
        }

        public File tempFile(int index) {
            return new File(directory, key + "." + index + ".tmp");
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(tempFile(index));
        }

        /**
         * Moves the written values into place; values not written keep their old file.
         */
        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                for (int i = 0; i < valueCount; i++) {
                    File tmp = tempFile(i);
                    if (tmp.exists()) {
                        File target = valueFile(key, i);
                        target.delete();
                        if (!tmp.renameTo(target)) {
                            throw new IOException("cannot commit " + target);
                        }
                    }
                }
                trimToSize();
            }
        }

        public void abort() {
            for (int i = 0; i < valueCount; i++) {
                tempFile(i).delete();
            }
        }
    }
}
