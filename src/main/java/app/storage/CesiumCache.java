/*
 * Stores text files in a tree of directories under the app's data directory, with optional
 * encryption. A CacheDir names a directory by its parent chain and resolves it to a File only on
 * first use. getDefaultCache lazily makes the shared ".cesium" root, which the constructor has
 * already created on disk. writeText and readText each create the directory first, then write or
 * read the whole file, and report any failure as false or an empty string instead of throwing.
 */
package app.storage;

import android.content.Context;

import app.security.guard.NativeGuard;
import app.crypto.StreamCipher;
import app.res.SdkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Random;

public class CesiumCache {
    public Context context;
    public CacheDir rootCache;

    public final class CacheDir {
        public CacheDir parent;
        public String name;
        /**
         * Set only by the File constructor; getDir does not read it.
         */
        public boolean isRoot = false;
        /**
         * Memoized path: once it is set, later getDir calls return it without walking the parent
         * chain again.
         */
        public File cachedDir;

        public CacheDir(String name, CacheDir parent) {
            this.name = name;
            this.parent = parent;
            this.isRoot = false;
        }

        /**
         * A root built from an existing File needs no resolution, because its path is already
         * known.
         */
        public CacheDir(File file) {
            this.isRoot = true;
            this.cachedDir = file;
            this.name = file.getName();
        }

        public File getDir() {
            if (cachedDir != null) {
                return cachedDir;
            }
            if (parent == null) {
                // a top-level entry sits directly in the app's data directory
                return cachedDir = new File(new File(context.getApplicationInfo().dataDir), name);
            } else {
                return cachedDir = new File(parent.getDir(), name);
            }
        }

        /**
         * Returns a new, unmemoized child on each call. Directories are only made by createDir,
         * writeText or readText.
         */
        public CacheDir getChild(String name) {
            return new CacheDir(name, this);
        }

        public void createDir() {
            getDir().mkdirs();
        }

        public boolean writeText(String fileName, String text, boolean useEncryption) {
            File dir = getDir();
            dir.mkdirs();
            File outputFile = new File(dir, fileName);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(outputFile);

                if (useEncryption) {
                    final StreamCipher cipher = new StreamCipher(32);
                    byte[] rawData = text.getBytes();
                    // The limit is Integer.MAX_VALUE minus 12, so the length plus the 12-byte
                    // nonce below still fits in an int.
                    if (rawData.length > 2147483635) {
                        throw new GeneralSecurityException("data too long");
                    }
                    // The file is always the text's byte length plus 12, for example 17 bytes for
                    // a 5-byte text.
                    ByteBuffer output = ByteBuffer.allocate(rawData.length + 12);
                    if (output.remaining() - 12 < rawData.length) {
                        throw new IllegalArgumentException("data output is too small");
                    }
                    final byte[] nonce = new byte[12];
                    // Each write gets a fresh nonce, stored in clear at the start of the file,
                    // where readText takes it back.
                    new Random().nextBytes(nonce);
                    output.put(nonce);

                    // The key is computed once per process with modPow and then reused from
                    // SdkHelper.cachedRsaBytes. Its length follows toByteArray, which adds a leading
                    // zero byte when the top bit is set.
                    byte[] key = SdkHelper.cachedRsaBytes;
                    if (key == null) {
                        key = new BigInteger(NativeGuard.Rsa.Params.base)
                                .modPow(new BigInteger(NativeGuard.Rsa.Params.exponent), new BigInteger(NativeGuard.Rsa.Params.modulus))
                                .toByteArray();
                        SdkHelper.cachedRsaBytes = key;
                    }
                    // Writes into output after the nonce, so output.array() holds the nonce and
                    // the encrypted bytes together.
                    cipher.crypt(nonce, key, output, ByteBuffer.wrap(rawData));
                    outputStream.write(output.array());
                } else {
                    // Without encryption, the file is the plain UTF-8 bytes of the text.
                    outputStream.write(text.getBytes("UTF-8"));
                }
                return true;
            } catch (Exception e) {
                // Any failure, including the length checks above, yields false, and the file may
                // be left partly written.
                return false;
            } finally {
                SdkHelper.closeQuietly(outputStream);
            }
        }

        public String readText(String fileName, boolean useDecryption) {
            File dir = getDir();
            // Reading also creates the directory, so a missing folder becomes an empty one and the
            // read then fails on the missing file.
            dir.mkdirs();
            File input = new File(dir, fileName);
            FileInputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                outputStream = new ByteArrayOutputStream();
                inputStream = new FileInputStream(input);
                byte[] buf = new byte[8192];
                int len;
                // read returns -1 at end of file, which ends the loop.
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
                byte[] rawData = outputStream.toByteArray();
                if (useDecryption) {
                    final StreamCipher cipher = new StreamCipher(32);
                    final ByteBuffer encrypted = ByteBuffer.wrap(rawData);
                    if (encrypted.remaining() < 12) {
                        // Data shorter than the nonce cannot be decrypted, and the catch turns it
                        // into "".
                        throw new GeneralSecurityException("data too short");
                    }
                    final byte[] nonce = new byte[12];
                    encrypted.get(nonce);
                    final ByteBuffer output = ByteBuffer.allocate(encrypted.remaining());
                    // The key comes from SdkHelper.getRsaEncryptedKey, not from the cached field
                    // the writer uses.
                    final byte[] key = SdkHelper.getRsaEncryptedKey();
                    cipher.crypt(nonce, key, output, encrypted);
                    rawData = output.array();
                }

                return new String(rawData, "UTF-8");
            } catch (Exception e) {
                // A missing file, short data and a decryption error all give "", which cannot be
                // told apart from an empty file.
                return "";
            } finally {
                SdkHelper.closeQuietly(inputStream);
                SdkHelper.closeQuietly(outputStream);
            }
        }
    }

    public final File getCesiumDir() {
        return new File(new File(context.getApplicationInfo().dataDir), ".cesium");
    }

    public CesiumCache(Context context) {
        this.context = context;
        // Creating .cesium here means the root directory exists before getDefaultCache is first
        // used.
        getCesiumDir().mkdirs();
    }

    public synchronized CacheDir getDefaultCache() {
        if (rootCache != null) {
            return rootCache;
        }
        // A null parent makes this resolve to dataDir/.cesium, the same directory getCesiumDir
        // returns. The method is synchronized so that a single root object is shared.
        return rootCache = new CacheDir(".cesium", null);
    }
}
