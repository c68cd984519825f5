/*
 * Stores downloaded images in a DiskLruCache and looks them up by URL. Each URL is hashed by
 * hashKeyForDisk into the cache key, and getFile reads the single value file for that key.
 * writeToCache runs the cache's edit steps inline under the cache lock, then streams the image
 * into the dirty file and commits or aborts. The constructor checks its arguments, maps zero
 * limits to unlimited and calls openCache, which falls back to a reserve directory once.
 */
package app.image.loader;

import android.graphics.Bitmap;

import app.res.SdkHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskImageCache implements DiskCache {

    /**
     * Assigned by openCache and stays null until an open succeeds; all other methods require it to
     * be set.
     */
    public DiskLruCache diskCache;
    /**
     * Checked to be non-null by the constructor before it is stored.
     */
    public final FileNameGenerator fileNameGenerator;

    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * Returns the cached value file for url, or null when there is no entry or the lookup throws
     * IOException.
     */
    public File getFile(String url) {
        File file = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            String key = hashKeyForDisk(url);
            snapshot = diskCache.get(key);
            if (snapshot != null) {
                // The cache is opened with one value per entry, so index 0 is the only file.
                file = snapshot.files[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                // Closing the snapshot in finally releases it even when the lookup fails; the File
                // reference is still returned after the close.
                snapshot.close();
            }
        }
        return file;
    }

    /**
     * Turns a URL into an MD5-based name suitable for use as a disk filename.
     * Keys that are not URLs are returned unchanged.
     *
     * @param key The key used to store the file
     */
    public String hashKeyForDisk(String key) {
        // Any key containing either scheme anywhere is hashed; others are used verbatim, so they
        // must already be valid cache keys.
        if (key.contains("http://") || key.contains("https://")) {
            byte[] bytes = key.getBytes();
            byte[] digest = null;
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(bytes);
                digest = md5.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // The 16-byte digest is read as a signed number, made non-negative and written in base
            // 36 to give a short name.
            return new BigInteger(digest).abs().toString(36);
        } else {
            return key;
        }
    }

    @Override
    public boolean writeToCache(String url, InputStream imageStream, SizeLimitChecker sizeLimitChecker) throws IOException {
        // Both locked blocks synchronize on the cache object, so they exclude other cache
        // operations while the entry and journal change.
        DiskLruCache cache = this.diskCache;
        String key = hashKeyForDisk(url);
        DiskLruCache.Editor editor;
        synchronized (cache) {
            cache.checkNotClosed();
            cache.validateKey(key);
            DiskLruCache.Entry entry = cache.lruEntries.get(key);
            if (entry == null) {
                entry = cache.new Entry(key);
                cache.lruEntries.put(key, entry);
            } else if (entry.currentEditor != null) {
                // another edit of this entry is in progress
                return false;
            }
            editor = cache.new Editor(entry);
            entry.currentEditor = editor;
            // Logs the entry as DIRTY and flushes before any bytes are written, so the journal
            // records the pending edit.
            cache.journalWriter.write("DIRTY " + key + "\n");
            cache.journalWriter.flush();
        }

        OutputStream fileStream;
        synchronized (cache) {
            DiskLruCache.Entry entry = editor.entry;
            // Guards against the editor having been replaced between the two locked blocks.
            if (entry.currentEditor != editor) {
                throw new IllegalStateException();
            }
            if (!entry.readable) {
                // A new entry has no readable value yet, so index 0 is marked as written for this
                // edit.
                editor.written[0] = true;
            }
            File dirtyFile = entry.getDirtyFile(0);
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(dirtyFile);
            } catch (FileNotFoundException e) {
                // The directory may have been removed, so it is recreated and the open is tried
                // once more.
                cache.directory.mkdirs();
                try {
                    outputStream = new FileOutputStream(dirtyFile);
                } catch (FileNotFoundException retryError) {
                    outputStream = null;
                }
            }
            if (outputStream == null) {
                // the file can't be created, so the written bytes are discarded
                fileStream = DiskLruCache.NULL_OUTPUT_STREAM;
            } else {
                fileStream = editor.new FaultHidingOutputStream(outputStream);
            }
        }

        // The 32 KB buffer matches the read size in copyStream.
        OutputStream os = new BufferedOutputStream(fileStream, 32 * 1024);
        boolean copied;
        try {
            copied = copyStream(imageStream, os);
        } catch (Throwable e) {
            SdkHelper.closeQuietly(os);
            editor.abort();
            throw e;
        }
        SdkHelper.closeQuietly(os);
        if (copied) {
            editor.commit();
        } else {
            editor.abort();
        }
        return copied;
    }

    /**
     * @param cacheDir             dir where the files are stored
     * @param reserveCacheDir      用于 cacheDir 无法打开时的备用缓存目录，可为空
     * @param fileNameGenerator    the generator of file name for cached image
     * @param cacheMaxSize         磁盘缓存最大值（bytes）, 0 表示只受限缓存文件的个数；
     * @param cacheMaxFileCount    最大缓存个数, 0 表示只受限缓存大小；
     * @see	                       FileNameGenerator
     * @throws IOException         if the cache can't be opened in the given directories
     */
    public DiskImageCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize, int cacheMaxFileCount) throws IOException {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cache dir 为空");
        }
        if (cacheMaxSize<0){
            throw new IllegalArgumentException("cacheMaxSize "+(char) 0x4E0D +(char)0x80FD+(char)0x5C0F+(char)0x4E8E+"0");
        }
        if (cacheMaxFileCount<0){
            throw new IllegalArgumentException("cacheMaxFileCount "+(char) 0x4E0D +(char)0x80FD+(char)0x5C0F+(char)0x4E8E+"0");
        }

        if (fileNameGenerator==null){
            throw new IllegalArgumentException("fileNameGenerator "+(char) 0x4E0D +(char)0x80FD+(char)0x4E3A+(char)0x7A7A);
        }
        // Zero disables a limit: cacheMaxSize 0 becomes Long.MAX_VALUE, so only the file count
        // bounds the cache.
        long fileCacheMaxSize = (cacheMaxSize == 0) ? Long.MAX_VALUE : cacheMaxSize;
        int fileCacheMaxCount = (cacheMaxFileCount == 0) ? Integer.MAX_VALUE : cacheMaxFileCount;
        this.fileNameGenerator = fileNameGenerator;
        this.openCache(cacheDir,reserveCacheDir,fileCacheMaxSize,fileCacheMaxCount);
    }

    /**
     * Opens with version 1 and one value per entry. The recursive call passes a null reserve, so
     * at most one fallback is tried.
     */
    public final void openCache(File cacheDir,File reserveCacheDir, long fileCacheMaxSize, int fileCacheMaxCount) throws IOException {
        // Fall back to the reserve dir when the cache can't be opened in cacheDir
        try {
            diskCache = DiskLruCache.open(cacheDir, 1, 1, fileCacheMaxSize,fileCacheMaxCount);
        } catch (IOException e) {
            e.printStackTrace();
            if(reserveCacheDir != null){
                openCache(reserveCacheDir,null, fileCacheMaxSize,fileCacheMaxCount);
            }

            // If no cache has been opened after the fallback step, the first exception is
            // rethrown; a failing reserve open has already thrown from the recursive call.
            if(diskCache == null) {
                throw e;
            }
        }

    }

    private boolean copyStream(InputStream is, OutputStream os) throws IOException {
        int current = 0;

        // available() is only an estimate, and 512000 is used as the total when it reports zero or
        // less.
        int total = is.available();
        if (total<=0){
            total = 512000;
        }
        byte[] buffer = new byte[32 * 1024];

        // Checked before and after each chunk; a true result stops the copy and returns false. For
        // a 100000-byte stream read in full 32768-byte chunks, current goes 32768, 65536, 98304,
        // 100000.
        if (SdkHelper.shouldDownscale(null, current, total)) {
            return false;
        }

        for (int bytesRead; (bytesRead = is.read(buffer, 0, 32 * 1024)) != -1; ) {
            os.write(buffer, 0, bytesRead);

            current += bytesRead;
            if (SdkHelper.shouldDownscale(null, current, total)) {
                return false;
            }
        }
        // Flushes only after a full copy; an early return leaves flushing to the caller's close.
        os.flush();
        return true;
    }
}
