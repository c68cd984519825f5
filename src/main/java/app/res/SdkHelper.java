/*
 * Gathers static helpers for the game SDK layer: reading a channel string from the APK's signing
 * block, looking up resources by name, keeping a JSON diagnostics file on external storage,
 * starting SDK init and login, building dialogs, and small crypto, hashing, byte and reflection
 * utilities. Channel reading runs readChannelInfo → readChannelFromApk → findSigningBlock →
 * parseSigningBlockEntries, and any failure at a lower stage makes the outer call return null. The
 * diagnostics file is written only while it already exists: hasConfigFile gates reportDeviceInfo
 * and putConfigValue, and each putConfigValue call rereads, patches and rewrites the whole file.
 * initSdk stores the app id and key in shared preferences before it calls reportDeviceInfo, which
 * reads them back, so that order must be kept. The RSA result is cached in a static field that is
 * filled lazily without locking.
 */
package app.res;

import account.upgrade.AutoLoginController;
import account.upgrade.CancelAutoLoginListener;
import account.upgrade.LoadingDotsAnimator;
import account.upgrade.LoginUserTask;
import account.upgrade.GuestRegisterTask;
import app.account.widget.ClickCallback;
import app.common.state.AccountManager;
import app.common.state.AppState;
import app.common.state.RequestClient;
import app.util.StatisticsHelper;
import app.image.loader.CacheUtils;
import app.image.loader.DisplayOptions;
import app.image.loader.ImageSize;
import app.image.loader.SizeLimitChecker;
import app.login.dialog.DismissClickListener;
import app.login.dialog.CloseDialogClickListener;
import app.login.dialog.ExitClickListener;
import app.login.dialog.ActivityDismissClickListener;
import app.login.dialog.LoginAdDialog;
import app.sdk.LoginResponseHandler;
import app.sdk.PlatformInitializer;
import app.sdk.ResourceUtil;
import app.sdk.SdkConstants;
import app.sdk.SuspendWindowHandler;
import app.sdk.res.ChannelInfo;
import app.security.guard.NativeGuard;
import app.ui.dialog.SingleButtonDialog;
import app.util.Config;
import app.util.PrefsHelper;
import app.util.ToastUtil;
import sdk.game.core.ExitCallback;
import sdk.game.core.FloatWindowFetcher;
import sdk.game.core.GameSdk;
import sdk.game.core.InitCallbackHolder;
import sdk.game.core.GameConfig;
import sdk.game.core.MobAdPlugin;
import sdk.game.core.PlatformCallback;
import sdk.game.core.report.InitReporter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.util.DeviceId;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkHelper {
    /**
     * Id of the signing-block entry that holds the channel JSON; readChannelFromApk looks it up in
     * the map built by parseSigningBlockEntries.
     */
    private static final int CHANNEL_BLOCK_ID = 1903654775;
    /**
     * The two magic halves are compared against the last 16 bytes of the 24-byte block footer, LO
     * at footer offset 8 and HI at offset 16, both read little-endian.
     */
    private static final long APK_SIG_BLOCK_MAGIC_HI = 3617552046287187010L;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 2334950737559900225L;

    /**
     * Length of the 8-byte size field that opens the signing block; the footer's size value
     * excludes it, so findSigningBlock adds this to get the full length to read.
     */
    private static final int CHUNK_VERITY_HEADER_SIZE = 8;
    /**
     * Byte offset of the 2-byte comment-length field inside the EOCD record.
     */
    private static final int ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET = 20;
    /**
     * Length of an EOCD record with an empty comment; a file shorter than this cannot hold one.
     */
    private static final int ZIP_EOCD_REC_MIN_SIZE = 22;
    /**
     * Four-byte little-endian signature that must start an EOCD record.
     */
    private static final int ZIP_EOCD_REC_SIG = 101010256;

    public static byte[] cachedKeyBytes = null;
    /**
     * Holds the result of getRsaEncryptedKey after its first call so the modular exponentiation
     * runs only once; the field is public, so any assignment to it changes what later calls
     * return.
     */
    public static byte[] cachedRsaBytes = null;

    /**
     * Locates the APK Signing Block and returns it together with its offset in the file.
     */
    public static BufferPair<ByteBuffer, Long> findSigningBlock(FileChannel apk)
            throws ApkFormatException, IOException {
        // Find the ZIP End of Central Directory (EoCD) record. At the same time, do a rough check
        // that this is a ZIP file.

        long fileSize = apk.size();
        if (fileSize < ZIP_EOCD_REC_MIN_SIZE) {
            throw new IOException(
                    "APK too small for ZIP End of Central Directory (EOCD) record");
        }
        // Scan backwards from the end, trying every possible ZIP comment length.
        long maxEocdOffset = fileSize - ZIP_EOCD_REC_MIN_SIZE;
        // The comment length is a 16-bit field, so at most 65535 bytes, and the record cannot
        // start before the file does; for a 100-byte file only lengths 0 to 78 are tried.
        long maxCommentLength = Math.min(maxEocdOffset, 65535L);
        int expectedCommentLength = 0;
        // Each pass assumes the comment is expectedCommentLength bytes long; for a 1000-byte APK
        // the first pass checks offset 978, and each later pass steps one byte earlier until a
        // consistent record is found or the range runs out.
        while (true) {
            if (expectedCommentLength > maxCommentLength) {
                throw new IOException("ZIP End of Central Directory (EOCD) record not found");
            }
            long eocdOffset = maxEocdOffset - expectedCommentLength;
            ByteBuffer footer = ByteBuffer.allocate(4);
            apk.position(eocdOffset);
            apk.read(footer);
            footer.order(ByteOrder.LITTLE_ENDIAN);
            // The channel position is set explicitly before every read, so each pass is
            // independent of where the previous read left it.
            if (footer.getInt(0) == ZIP_EOCD_REC_SIG) {
                // The record only counts if its comment length matches its distance from the end.
                ByteBuffer zipCommentNoSize = ByteBuffer.allocate(2);
                apk.position(eocdOffset + ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET);
                apk.read(zipCommentNoSize);
                zipCommentNoSize.order(ByteOrder.LITTLE_ENDIAN);
                short commentLength = zipCommentNoSize.getShort(0);
                if (commentLength == expectedCommentLength) {
                    ByteBuffer centralDirOffsetBuf = ByteBuffer.allocate(4);
                    centralDirOffsetBuf.order(ByteOrder.LITTLE_ENDIAN);
                    // The central-directory offset lies 16 bytes into the EOCD record, which
                    // starts commentLength + 22 bytes before the end, hence size − commentLength −
                    // 6; for a 1000-byte file with no comment that is offset 994.
                    apk.position(apk.size() - commentLength - 6);
                    apk.read(centralDirOffsetBuf);
                    // getInt is signed, so an offset beyond 2 GiB reads as negative and is
                    // rejected by the next check together with offsets that are too small.
                    long offset = centralDirOffsetBuf.getInt(0);
                    // At least 32 bytes must precede the central directory to fit the 8-byte
                    // leading size field and the 24-byte footer of a signing block.
                    if (offset < 32) {
                        throw new ApkFormatException(
                                "APK too small for APK Signing Block. ZIP Central Directory offset: "
                                        + offset);
                    }
                    // The 24 bytes just before the central directory are the block footer: an
                    // 8-byte size at offset 0 followed by the 16-byte magic.
                    apk.position(offset - 24);
                    final ByteBuffer blockSizeAndMagicBuf = ByteBuffer.allocate(24);
                    apk.read(blockSizeAndMagicBuf);
                    blockSizeAndMagicBuf.order(ByteOrder.LITTLE_ENDIAN);
                    if ((blockSizeAndMagicBuf.getLong(8) != APK_SIG_BLOCK_MAGIC_LO)
                            || (blockSizeAndMagicBuf.getLong(16) != APK_SIG_BLOCK_MAGIC_HI)) {
                        throw new ApkFormatException(
                                "No APK Signing Block before ZIP Central Directory");
                    }
                    // Read and compare size fields
                    long apkSigBlockSizeInFooter = blockSizeAndMagicBuf.getLong(0);
                    // The footer size counts everything after the leading size field, so it must
                    // at least cover the 24-byte footer, and adding the 8-byte leading field must
                    // still fit in an int for the cast and allocation below.
                    if ((apkSigBlockSizeInFooter < blockSizeAndMagicBuf.capacity())
                            || (apkSigBlockSizeInFooter > Integer.MAX_VALUE - CHUNK_VERITY_HEADER_SIZE)) {
                        throw new ApkFormatException(
                                "APK Signing Block size out of range: " + apkSigBlockSizeInFooter);
                    }
                    // Example: a footer size of 4096 with the central directory at 50000 gives a
                    // total of 4104 bytes starting at offset 45896.
                    int totalSize = (int) (CHUNK_VERITY_HEADER_SIZE + apkSigBlockSizeInFooter);
                    long apkSigBlockOffset = offset - totalSize;
                    if (apkSigBlockOffset < 0) {
                        throw new ApkFormatException(
                                "APK Signing Block offset out of range: " + apkSigBlockOffset);
                    }
                    apk.position(apkSigBlockOffset);
                    ByteBuffer apkSigBlock = ByteBuffer.allocate(totalSize);
                    apk.read(apkSigBlock);
                    apkSigBlock.order(ByteOrder.LITTLE_ENDIAN);
                    // The leading size field must repeat the footer's value; a mismatch means the
                    // bytes found do not form a consistent block.
                    long apkSigBlockSizeInHeader = apkSigBlock.getLong(0);
                    if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter) {
                        throw new ApkFormatException(
                                "APK Signing Block sizes in header and footer do not match: "
                                        + apkSigBlockSizeInHeader + " vs " + apkSigBlockSizeInFooter);
                    }
                    // The buffer is little-endian as parseSigningBlockEntries requires, and that
                    // method works from capacity rather than position, so the read position left
                    // here does not matter.
                    return new BufferPair<>(apkSigBlock, apkSigBlockOffset);
                }
            }
            expectedCommentLength++;
        }
    }

    /**
     * Reads the channel info stored in the APK's signing block.
     *
     * @return the channel and its extra values, or {@code null} if none could be read.
     */
    public static ChannelInfo readChannelInfo(File apkFile) {
    // Stays null unless the channel string parses as a JSON object, which makes this method return
    // null for a missing entry or malformed JSON alike.
    Map<String,String> channelDataMap = null;
    try {
        String channelData = readChannelFromApk(apkFile);
        if (channelData != null) {
            JSONObject jsonObject = new JSONObject(channelData);
            String key;
            Iterator it = jsonObject.keys();
            channelDataMap = new HashMap<String, String>();
            while (it.hasNext()) {
                key = it.next().toString();
                channelDataMap.put(key, jsonObject.getString(key));
            }
        }
    } catch (JSONException e) {
        e.printStackTrace();
        channelDataMap = null;
    }

    if (channelDataMap != null) {
        // The "channel" key is split off as the channel and the remaining keys become the extras;
        // if the key is absent the channel is null but an info object is still returned. Example:
        // {"channel":"c1","x":"1"} gives channel c1 with extras {x=1}.
        String channel = channelDataMap.get("channel");
        channelDataMap.remove("channel");
        return new ChannelInfo(channel, channelDataMap);
    }
    return null;
    }

    /**
     * Reads the raw channel string from the APK's signing block.
     *
     * @return the channel string, or {@code null} if the APK has no readable channel entry.
     */
    public static String readChannelFromApk(File apkFile) {
        // Left null when opening, locating or parsing fails, since those exceptions are swallowed
        // below; the method then returns null.
        Map<Integer, ByteBuffer> entries = null;
        RandomAccessFile apk = null;
        // Parse the entries in this package's signing block.
        try {
            apk = new RandomAccessFile(apkFile, "r");
            FileChannel apkChannel = apk.getChannel();
            // findSigningBlock moves the channel's position freely, which is harmless because the
            // file is opened only for this lookup and closed in finally.
            BufferPair<ByteBuffer, Long> pair = findSigningBlock(apkChannel);
            entries = parseSigningBlockEntries(pair.buffer);
        } catch (IOException e) {
        } catch (ApkFormatException e) {
        } finally {
            try {
                if (apk != null) {
                    apk.close();
                }
            } catch (IOException e) {
            }
        }
        String channelInfo = null;
        if (entries != null) {
            final ByteBuffer rawChannelInfo;
            // The int id autoboxes to an Integer, matching the keys that parseSigningBlockEntries
            // stores.
            rawChannelInfo = entries.get(CHANNEL_BLOCK_ID);
            if (rawChannelInfo != null) {
                // The entry is a slice of a heap buffer, so it exposes the shared backing array;
                // arrayOffset plus position and limit pick out exactly the entry's value bytes
                // from it.
                byte[] byteBufferArray = rawChannelInfo.array();
                int byteBufferStartPos = rawChannelInfo.arrayOffset();
                byte[] channelBA = Arrays.copyOfRange(
                        byteBufferArray,
                        byteBufferStartPos + rawChannelInfo.position(),
                        byteBufferStartPos + rawChannelInfo.limit());

                if (channelBA != null) {
                    try {
                    channelInfo = new String(channelBA, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    }
                }
            }
        }
        return channelInfo;
    }

    /**
     * Resolves a layout name at runtime; getIdentifier returns 0 when no such resource exists, so
     * callers must check before inflating.
     */
    public static int getLayoutId(Context context, String layoutName) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(layoutName, "layout", packageName);
    }

    /**
     * Only proceeds when the external storage root exists; the diagnostics file is rewritten as an
     * empty JSON object so the putConfigValue calls that follow start from a parseable state.
     */
    public static void resetConfigFile() {
        if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath()).exists()) {
            return;
        }
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/config_baidu.json");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/config_baidu.json");
            outputStream.write("{}".getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Presence of this file switches diagnostics on: reportDeviceInfo, putConfigValue and
     * showMessageDialog all do nothing without it.
     */
    public static boolean hasConfigFile() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/config_baidu.json");
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Lines are joined without separators, which is harmless for JSON; a missing file or read
     * error yields an empty string, and bytes are decoded with the platform default charset.
     */
    public static String readConfigFile() {
        String readStr = "";
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/config_baidu.json");
            if (file.isFile() && file.exists()) {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    String lineTxt = bufferedReader.readLine();
                    if (lineTxt == null) {
                        break;
                    }
                    readStr = readStr + lineTxt;
                }
                inputStreamReader.close();
            } else {
                System.out.println("文件不存在");
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return readStr;
    }

    /**
     * syncLoad decides whether a LoginResponseHandler is handed to startSdkInit to act on the
     * fetch result, or the fetch runs with no callback at all.
     */
    public static void startLoginFlow(Context context) {
        int sdkVersion = SdkConstants.version;
        if (AppState.AppStateHolder.instance.syncLoad) {
            startSdkInit(context, new LoginResponseHandler(context, false, null));
        } else {
            startSdkInit(context, null);
        }
    }

    public static final int getViewId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    /**
     * Produces a 32-character lowercase hex string with no separators; if MD5 is unavailable the
     * digest becomes an empty array and the result is an empty string rather than null.
     */
    public static String md5Hex(byte[] data) {
        byte[] digest;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data, 0, data.length);
            digest = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            digest = new byte[0];
        }
        if (digest != null) {
            return SdkHelper.toHexString(digest, "", false);
        }
        return null;
    }

    /**
     * A stored user is reused as is; only when none exists is a local guest built, named with 32
     * hex characters from a random UUID with dashes stripped, using the first 8 of them as its
     * phone, and a nativeGuest flag committed to preferences.
     */
    public static void initGuestAccount(Context context) {
        LoginUser loginUser = LoginUser.load(context);
        if (loginUser == null) {
            loginUser = new LoginUser();
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            loginUser.name = uuid;
            loginUser.accountName = uuid;
            loginUser.phone = uuid.substring(0, 8);
            loginUser.password = "";
            loginUser.guest = true;
            AutoLoginToken autoLoginToken = new AutoLoginToken();
            autoLoginToken.type = 0;
            autoLoginToken.uid = "0";
            autoLoginToken.sign = "0";
            loginUser.autoLoginToken = autoLoginToken;
            SharedPreferences.Editor editor = PrefsHelper.getInstance(context).prefs.edit();
            editor.putBoolean("nativeGuest", true);
            editor.commit();
        }
        // The user is saved both through the account manager and on its own before the manager's
        // cached user field is cleared under the manager's own lock.
        AccountManager.ApiEndpoints.instance.saveLoginUser(context, loginUser);
        loginUser.save(context);
        AccountManager accountUtils = AccountManager.ApiEndpoints.instance;
        synchronized (accountUtils) {
        accountUtils.user = null;
        }
        try {
            // Registration runs on the shared submit pool; a failure to submit is only logged, and
            // the locally saved guest stays in place.
            RequestClient.submitPool.submit(new GuestRegisterTask(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the whole block as findSigningBlock returns it: the 8-byte size at the front and the
     * 24-byte footer at the end are skipped, and only the bytes between are parsed as
     * length-prefixed id/value pairs.
     */
    public static Map<Integer, ByteBuffer> parseSigningBlockEntries(ByteBuffer signingBlock)
            throws ApkFormatException {
        if (signingBlock.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException(
                    "ByteBuffer byte order must be little endian");
        }
        // Skip the 8-byte size header at the start and the 24-byte footer at the end.
        int startPos = 8;
        int cap = signingBlock.capacity();
        int endPos = cap - 24;
        // A buffer under 32 bytes leaves no room for header and footer and is reported as an
        // argument error rather than a format error.
        if (endPos < startPos) {
            throw new IllegalArgumentException(
                    "end < start: " + endPos + " < " + startPos);
        }
        int capacity = signingBlock.capacity();
        if (endPos > signingBlock.capacity()) {
            throw new IllegalArgumentException(
                    "end > capacity: " + endPos + " > " + capacity);
        }
        // Position and limit are saved so the finally block can restore them, leaving the caller's
        // view of the buffer unchanged after slicing.
        int originalLimit = signingBlock.limit();
        int originalPosition = signingBlock.position();
        ByteBuffer pairs;
        try {
            ((Buffer) signingBlock).position(0);
            ((Buffer) signingBlock).limit(endPos);
            ((Buffer) signingBlock).position(8);
            // The slice shares content with the block but has its own position and limit, covering
            // bytes 8 up to capacity − 24.
            pairs = signingBlock.slice();
            pairs.order(signingBlock.order());
        } finally {
            ((Buffer) signingBlock).position(0);
            ((Buffer) signingBlock).limit(originalLimit);
            ((Buffer) signingBlock).position(originalPosition);
        }
        // LinkedHashMap keeps entries in file order; if an id repeats, put replaces the earlier
        // value, so the last entry with that id wins.
        Map<Integer, ByteBuffer> entries = new LinkedHashMap<>();
        int entryCount = 0;
        while (pairs.hasRemaining()) {
            entryCount += 1;
            if (pairs.remaining() < 8) {
                throw new ApkFormatException(
                        "Insufficient data to read size of APK Signing Block entry #"
                                + entryCount);
            }
            // Each entry starts with an 8-byte length covering the 4-byte id plus the value.
            // Example: length 20 gives a 4-byte id, a 16-byte value, and the next entry 20 bytes
            // after the length field.
            long entrySize = pairs.getLong();
            // Lengths below 4 cannot hold the id and lengths above Integer.MAX_VALUE cannot be
            // cast, so both are rejected before any int arithmetic.
            if (entrySize < 4 || entrySize > Integer.MAX_VALUE) {
                throw new ApkFormatException("APK Signing Block entry #" + entryCount + " size out of range: " + entrySize);
            } else {
                int nextEntryPos = pairs.position() + ((int) entrySize);
                // The declared length must fit in what remains, so a truncated last entry raises a
                // format error that reports how many bytes were available.
                if (((int) entrySize) > pairs.remaining()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("APK Signing Block entry #");
                    sb.append(entryCount);
                    sb.append(" size out of range: ");
                    sb.append((int) entrySize);
                    sb.append(", available: ");
                    sb.append(pairs.remaining());
                    throw new ApkFormatException(sb.toString());
                }
                Integer id = pairs.getInt();
                int valueSize = ((int) entrySize) - 4;
                if (valueSize < 0) {
                    throw new IllegalArgumentException("size: " + valueSize);
                }
                int pairsLimit = pairs.limit();
                int valueStart = pairs.position();
                int end = valueStart + valueSize;
                // Guards the value range against int overflow and the pairs limit before the limit
                // is narrowed to the value.
                if (end >= valueStart && end <= pairsLimit) {
                    ((Buffer) pairs).limit(end);
                    ByteBuffer entry;
                    try {
                        // The limit is narrowed only long enough to slice the value; finally
                        // restores it so the loop can read the next entry.
                        entry = pairs.slice();
                        entry.order(pairs.order());
                        ((Buffer) pairs).position(end);
                    } finally {
                        ((Buffer) pairs).limit(pairsLimit);
                    }
                    // The stored buffer is a view over the same bytes as the signing block, not a
                    // copy.
                    entries.put(id, entry);
                    ((Buffer) pairs).position(nextEntryPos);
                } else {
                    throw new BufferUnderflowException();
                }
            }
        }
        return entries;
    }

    /**
     * Example: uri "img" with a 100×50 target and a SimpleBitmapDisplayer gives "img_100x50"; any
     * other displayer has its fully qualified class name appended to the uri first, so one image
     * shown through different displayers gets separate cache keys.
     */
    public static String buildImageCacheKey(String uri, ImageSize targetSize, DisplayOptions displayOptions) {
        if (displayOptions.displayer.getClass().getSimpleName().equals("SimpleBitmapDisplayer")) {
            return String.format("%1$s_%2$dx%3$d", new Object[]{uri, Integer.valueOf(targetSize.width), Integer.valueOf(targetSize.height)});
        }
        StringBuilder sb = new StringBuilder();
        sb.append(uri);
        sb.append(displayOptions.displayer.getClass().getName());
        return String.format("%1$s_%2$dx%3$d", new Object[]{sb.toString(), Integer.valueOf(targetSize.width), Integer.valueOf(targetSize.height)});
    }

    /**
     * In synchronous mode the callback is wrapped in a LoginResponseHandler and answered when the
     * fetch completes; in asynchronous mode the fetch starts without it and the callback hears
     * success (code 0) at once, before the fetch has finished.
     */
    public static void loadSuspendWindow(Context context, IResponse<Void> callback) {
        int sdkVersion = SdkConstants.version;
        if (AppState.AppStateHolder.instance.syncLoad) {
            Log.i("login", "synchronous load SuspendWindonw");
            startSdkInit(context, new LoginResponseHandler(context, true, callback));
            return;
        }
        Log.i("login", "asynchronous load SuspendWindonw");
        startSdkInit(context, null);
        if (callback != null) {
            callback.onResponse(0, ResourceUtil.getStringRes(context, "bd_game_login_success"), null);
        }
    }

    /**
     * Prefers external Android/data/<package>/cache when requested, storage is mounted and write
     * permission is granted; otherwise, or if that directory cannot be created, falls back to the
     * app cache dir and then to a fixed /data/data path.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        String storageState = "";
        try {
            // A NullPointerException here leaves the state empty, which counts as not mounted and
            // forces the internal fallback.
            storageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
        }
        File cacheDirectory = null;
        if (preferExternal && "mounted".equals(storageState)) {
            boolean writeAllowed = false;
            if (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                writeAllowed = true;
            }
            if (writeAllowed) {
                File androidDir = new File(Environment.getExternalStorageDirectory(), "Android");
                File dataDir = new File(androidDir, "data");
                File packageDir = new File(dataDir, context.getPackageName());
                cacheDirectory = new File(packageDir, "cache");
                if (!cacheDirectory.exists()) {
                    if (!cacheDirectory.mkdirs()) {
                        cacheDirectory = null;
                    } else {
                        try {
                            // The .nomedia marker keeps the media scanner from indexing cached
                            // files; it is created only when the directory is newly made, and its
                            // failure is only logged because the directory is still usable.
                            new File(cacheDirectory, ".nomedia").createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        if (cacheDirectory == null) {
            cacheDirectory = context.getCacheDir();
        }
        if (cacheDirectory == null) {
            cacheDirectory = new File(new StringBuilder().append("/data/data/").append(context.getPackageName()).append("/cache/").toString());
        }
        return cacheDirectory;
    }

    /**
     * Overwrites the whole diagnostics file with content in the platform default charset; nothing
     * is written when the external storage root is missing.
     */
    public static void writeConfigFile(String content) {
        if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath()).exists()) {
            return;
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/config_baidu.json");
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as the other id helpers but logs an undefined name; the returned 0 must still be
     * checked by the caller.
     */
    public static int resolveResourceId(Context context, String name, String resourceType) {
        int identifier = context.getResources().getIdentifier(name, resourceType, context.getPackageName());
        if (identifier == 0) {
            Log.d("BaiduPlatformSDK", "resource " + name + ", type " + resourceType + ", undefined.");
        }
        return identifier;
    }

    /**
     * Maps the SDK settings into a GameConfig: ONLINE mode stays ONLINE and any other mode becomes
     * SINGLE, and orientation ordinal 0 stays 0 while any other ordinal becomes 1.
     */
    public static void initSdk(Activity activity, BDGameSDKSetting setting, IResponse<Void> initCallback) {
        Log.i("Platform", "Version: " + "1.0.1");
        GameConfig gameConfig = new GameConfig();
        gameConfig.mode = setting.getMode() == BDGameSDKSetting.SDKMode.ONLINE ? GameConfig.Mode.ONLINE : GameConfig.Mode.SINGLE;
        gameConfig.appId = String.valueOf(setting.getAppID());
        gameConfig.appKey = setting.getAppKey();
        gameConfig.adsEnabled = setting.isEnableAds();
        gameConfig.orientation = setting.getOrientation().ordinal() != 0 ? 1 : 0;
        PlatformInitializer platformInitializer = new PlatformInitializer(activity, setting, initCallback);
        GameSdk gameSdk = FloatWindowFetcher.gameCore;
        // The mere existence of logcontroller.json on external storage turns on debug mode for the
        // process.
        if (new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/logcontroller.json").exists()) {
            Config.debugEnabled = true;
        }
        // The core SDK object takes the activity and config only when an activity is given;
        // otherwise it keeps what it held before, and the preference writes below use that.
        if (activity != null) {
            gameSdk.activity = activity;
            gameSdk.gameConfig = gameConfig;
        } else if (activity != null) {
            ToastUtil.showToast(activity,
                    activity.getResources()
                    .getString(activity.getResources().getIdentifier("bd_init_error", "string", activity.getPackageName())), Toast.LENGTH_LONG);
        }
        // The initializer is registered before the init result is built, and the result below is
        // delivered to whatever callback is registered.
        InitCallbackHolder.callback = platformInitializer;
        gameSdk.lastActiveTime = System.currentTimeMillis();
        System.currentTimeMillis();
        InitReporter.getInstance();
        String initState = null;
        try {
            // The init result is a JSON string with init_state set to 1; if building it fails the
            // callback receives null.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("init_state", 1);
            initState = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlatformCallback callback = InitCallbackHolder.callback;
        if (callback != null) {
            callback.onInitResult(initState);
        } else {
            Intent launchIntent = GameSdk.getInstance().activity.getPackageManager()
                    .getLaunchIntentForPackage(GameSdk.getInstance().activity.getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            GameSdk.getInstance().activity.startActivity(launchIntent);
        }
        // App id, key, mode and ads flag are persisted before reportDeviceInfo runs, because that
        // method reads mAppid and mAppkey back from these preferences; each value uses its own
        // editor with a synchronous commit.
        SharedPreferences.Editor appIdEditor = PrefsHelper.getInstance(gameSdk.activity).prefs.edit();
        appIdEditor.putString("mAppid", gameSdk.gameConfig.appId);
        appIdEditor.commit();
        SharedPreferences.Editor appKeyEditor = PrefsHelper.getInstance(gameSdk.activity).prefs.edit();
        appKeyEditor.putString("mAppkey", gameSdk.gameConfig.appKey);
        appKeyEditor.commit();
        SharedPreferences.Editor gameModeEditor = PrefsHelper.getInstance(gameSdk.activity).prefs.edit();
        gameModeEditor.putInt("mGameMode", gameSdk.gameConfig.mode.code);
        gameModeEditor.commit();
        SharedPreferences.Editor adsEditor = PrefsHelper.getInstance(gameSdk.activity).prefs.edit();
        adsEditor.putBoolean("enableAds", gameSdk.gameConfig.adsEnabled);
        adsEditor.commit();
        try {
            reportDeviceInfo(gameSdk.activity);
            // The ad plugin is created by class name at runtime, so a build without it only logs;
            // any other error in reporting or plugin setup is caught by the outer handler.
            if (BDGameSDK.isSupportMobAd()) {
                try {
                    MobAdPlugin mobAdPlugin = (MobAdPlugin) Class.forName("com.baidu.platform.BDMobAd").newInstance();
                    mobAdPlugin.setContext(gameSdk.app);
                    mobAdPlugin.init();
                } catch (Exception e) {
                    Log.i("OPlatform", "no mobad sdk");
                }
            }
        } catch (Exception e) {
            Log.i(" OPlatform", "初始化异常");
        }
        // appFirstStart is set to true on the first run and stays set, so later runs skip this
        // block.
        if (!PrefsHelper.getInstance(gameSdk.activity).prefs.getBoolean("appFirstStart", false)) {
            Activity sdkActivity = GameSdk.getInstance().activity;
            SharedPreferences.Editor firstStartEditor = PrefsHelper.getInstance(gameSdk.activity).prefs.edit();
            firstStartEditor.putBoolean("appFirstStart", true);
            firstStartEditor.commit();
        }
    }

    /**
     * Runs only while the diagnostics file exists: it is reset to an empty object and filled key
     * by key, each putConfigValue call rereading and rewriting the file, so this costs one file
     * round trip per value.
     */
    public static void reportDeviceInfo(Context context) {
        try {
            if (hasConfigFile()) {
                resetConfigFile();
                putConfigValue("sdk_初始化", "ok");
                putConfigValue("sdk_版本号", "1.0.1");
                putConfigValue("sdk_日期", "2021-03-25");
                putConfigValue("game_包名", context.getPackageName());
                putConfigValue("game_appid", PrefsHelper.getInstance(context).prefs.getString("mAppid", ""));
                putConfigValue("game_appkey", PrefsHelper.getInstance(context).prefs.getString("mAppkey", ""));
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                putConfigValue("game_versionCode", "" + packageManager.getPackageInfo(packageName, 0).versionCode);
                putConfigValue("game_versionName", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                // Method names of the current call stack are joined with "&" after every name,
                // including the last, to record where init was called from; the next key records
                // whether that call ran on the main looper.
                StringBuffer stackMethods = new StringBuffer();
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                for (int i = 0; i < stackTrace.length; i++) {
                    stackMethods.append(stackTrace[i].getMethodName());
                    stackMethods.append("&");
                }
                putConfigValue("init_堆栈", stackMethods.toString());
                putConfigValue("init_主线程", (Looper.myLooper() == Looper.getMainLooper()) + "");
                Activity sdkActivity = GameSdk.getInstance().activity;
                // The device id is written only when the SDK holds an activity; otherwise an empty
                // string is stored.
                putConfigValue("udid", sdkActivity != null ? DeviceId.getDeviceID(sdkActivity) : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at once when no user is stored; otherwise it schedules the login task 3000 ms
     * later on the main thread and switches the controller's UI to the auto-login state.
     */
    public static boolean tryAutoLogin(AutoLoginController controller) {
        LoginUser loginUser = LoginUser.load(controller.getContext());
        if (loginUser == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new LoginUserTask(controller, loginUser), 3000);
        controller.showAutoLoginState();
        // The label string depends on whether the stored user is a guest; if the resource is
        // missing the id is 0 and the label is left unchanged.
        int stringId = SdkHelper.resolveResourceId(controller.getContext(), loginUser.guest ? "bdp_account_autologin_type_guest" : "bdp_account_autologin_type_baidu", "string");
        if (stringId != 0) {
            controller.loginTypeText.setText(stringId);
        }
        controller.cancelled = false;
        // Without automatic mode the change-account button is armed to cancel and a separate
        // thread runs the loading-dots animation; in automatic mode the button is hidden instead.
        if (!controller.autoLoginEnabled) {
            controller.changeAccountButton.setOnClickListener(new CancelAutoLoginListener(controller));
            new Thread(new LoadingDotsAnimator(controller)).start();
        } else {
            controller.changeAccountButton.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Builds the exit dialog from resources looked up by name; the close icon shows only to
     * logged-in users, the hot area is always hidden, and only the exit button receives
     * exitCallback.
     */
    public static void showExitDialog(Activity activity, ExitCallback exitCallback) {
        boolean logined = BDGameSDK.isLogined();
        boolean debugEnabled = Config.debugEnabled;
        LoginAdDialog instance = LoginAdDialog.getLoginAdInstance();
        Dialog dialog = new Dialog(activity,
                activity.getResources().getIdentifier("bd_dialog_style_new", "style", activity.getPackageName()));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(activity.getResources()
                .getIdentifier("bd_dialog_back_default", "layout", activity.getPackageName()));
        TextView cancelView = (TextView) dialog.findViewById(activity.getResources()
                .getIdentifier("bd_tv_cancel", "id", activity.getPackageName()));
        TextView exitView = (TextView) dialog.findViewById(activity.getResources()
                .getIdentifier("bd_tv_exit", "id", activity.getPackageName()));
        TextView hotView = (TextView) dialog.findViewById(activity.getResources()
                .getIdentifier("bd_tv_hot", "id", activity.getPackageName()));
        RelativeLayout hotLayout = (RelativeLayout) dialog.findViewById(activity.getResources()
                .getIdentifier("bd_rl_hot", "id", activity.getPackageName()));
        ImageView closeView = (ImageView) dialog.findViewById(activity.getResources()
                .getIdentifier("bd_iv_back_close", "id", activity.getPackageName()));
        if (logined) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
        hotLayout.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(new CloseDialogClickListener(instance, dialog));
        hotView.setOnClickListener(new ActivityDismissClickListener(instance, dialog, activity));
        cancelView.setOnClickListener(new DismissClickListener(instance, dialog));
        exitView.setOnClickListener(new ExitClickListener(instance, dialog, exitCallback));
        // The dialog is shown only while the activity is not finishing, since showing it on a
        // closing window would fail; the statistics event is logged either way.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        StatisticsHelper.getInstance(activity).logEvent("bd_exit_ad");
    }

    /**
     * bulletData is split on "#" into phone, title and description; missing or empty parts fall
     * back to string resources. Example: "123#Hi" keeps phone 123 and title Hi and loads the
     * description from resources.
     */
    @TargetApi(9)
    public static void showAccountForbiddenDialog(Context context, String bulletData, ClickCallback clickCallback) {
        SingleButtonDialog dialog = new SingleButtonDialog(context);
        String confirmText = context.getString(SdkHelper.resolveResourceId(context, "bdp_confirm_upper", "string"));
        app.account.widget.DismissClickListener dismissListener = new app.account.widget.DismissClickListener(dialog, clickCallback);
        dialog.buttonText = confirmText;
        dialog.buttonListener = dismissListener;
        String[] bulletParts = new String[3];
        if (bulletData != null && !bulletData.isEmpty()) {
            // String.split drops trailing empty strings and arraycopy copies at most three parts,
            // so "a#b#c#d" ignores d.
            String[] parts = bulletData.split("#");
            System.arraycopy(parts, 0, bulletParts, 0, Math.min(parts.length, bulletParts.length));
        }
        String phone = (bulletParts[0] == null || bulletParts[0].isEmpty())
                ? context.getString(SdkHelper.resolveResourceId(context, "bdp_dialog_accountforbidden_phonenumber", "string")) : bulletParts[0];
        String title = (bulletParts[1] == null || bulletParts[1].isEmpty())
                ? context.getString(SdkHelper.resolveResourceId(context, "bdp_dialog_accountforbidden_title", "string")) : bulletParts[1];
        String desc = (bulletParts[2] == null || bulletParts[2].isEmpty())
                ? context.getString(SdkHelper.resolveResourceId(context, "bdp_dialog_accountforbidden_desc", "string")) : bulletParts[2];
        // The body text is the description followed by the phone value, separated by a space.
        String content = desc + " " + phone;
        dialog.title = title;
        dialog.content = content;
        dialog.show();
    }

    /**
     * Every init and login path in this class funnels through here; the handler receives the
     * floating-window fetch result together with the optional callback.
     */
    public static void startSdkInit(Context context, IResponse<Void> callback) {
        FloatWindowFetcher.fetchFloatWindowData(new SuspendWindowHandler(context, callback));
    }

    public static int getDrawableId(Context context, String name) {
        int ret = context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
        return ret;
    }

    /**
     * Reads the whole file through FileReader, so the platform default charset applies; returns
     * null on any failure and closes the reader whenever it was opened.
     */
    public static String readFileToString(File file) {
        FileReader reader = null;
        String ret = null;
        try {
            reader = new FileReader(file);
            char[] buffer = new char[8192];
            CharArrayWriter caw = new CharArrayWriter();
            while (true) {
                int len = reader.read(buffer);
                // read returns -1 at end of stream, which ends the loop.
                if (len <= 0) {
                    break;
                }
                caw.write(buffer, 0, len);
            }
            ret = caw.toString();
        } catch (Exception ex) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        return ret;
    }

    /**
     * The same key bytes are passed as both of the decryptor's key arguments, and the plaintext
     * becomes a String in the default charset.
     */
    public static String decryptWithDefaultKey(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] key = NativeGuard.Keys.Source.get();
        String decryptedStr = new String(NativeGuard.Keys.Decryptor.decrypt(key, key, data));
        return decryptedStr;
    }

    /**
     * Each byte is masked to 0–255 so negatives do not sign-extend, padded to two digits, and
     * followed by the separator, including after the last byte. Example: bytes 10 and -1 with ":"
     * and upper case give "0A:FF:".
     */
    public static String toHexString(byte[] data, String splitor, boolean upperCased) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            int value = b & 255;
            String valueStr = Integer.toHexString(value);
            if (upperCased) {
                valueStr = valueStr.toUpperCase();
            }
            if (valueStr.length() == 1) {
                builder.append("0");
            }
            builder.append(valueStr);
            builder.append(splitor);
        }
        return builder.toString();
    }

    /**
     * getDeclaredMethod finds only methods declared on type itself, not inherited ones;
     * setAccessible lets private methods be invoked.
     */
    public static Method getAccessibleMethod(Class<?> type, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        Method method = type.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    /** Looks up a MessageDigest by its algorithm name written in reverse. */
    public static MessageDigest getMessageDigest(String str) throws NoSuchAlgorithmException {
        // Example: "5DM" requests MD5; any reflective failure, including an unknown algorithm,
        // surfaces as a bare NoSuchAlgorithmException without the cause.
        try {
            return (MessageDigest) MessageDigest.class.getDeclaredMethod("getInstance", String.class).invoke(null, new Object[]{new StringBuilder(str).reverse().toString()});
        } catch (Exception e) {
            throw new NoSuchAlgorithmException();
        }
    }

    /**
     * Only IOException is swallowed; a runtime exception from close still propagates, unlike
     * closeQuietlyLogged.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Each call reads the whole file, parses it, adds or replaces one key and writes it all back;
     * content that is not valid JSON drops the change with a logged exception.
     */
    public static void putConfigValue(String name, String value) {
        if (hasConfigFile()) {
            try {
                JSONObject jsonObject = new JSONObject(readConfigFile());
                jsonObject.put(name, value);
                writeConfigFile(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All bounds are checked before any write, so a bad length leaves every buffer untouched; on
     * success each of the three buffers has its position advanced by limit.
     */
    public static void xorBuffers(ByteBuffer dest, ByteBuffer source1, ByteBuffer source2, int limit) {
        if (limit < 0 || source1.remaining() < limit || source2.remaining() < limit || dest.remaining() < limit) {
            throw new IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.");
        }
        for (int i = 0; i < limit; i++) {
            dest.put((byte) (source1.get() ^ source2.get()));
        }
    }

    /**
     * Example: a 10-byte destination and a 4-byte source accept destLocation 0 to 6; 7 fails the
     * last check because 7 + 4 exceeds 10.
     */
    public static void copyInto(byte[] destination, byte[] source, int destLocation) {
        if (destLocation < 0) {
            throw new IllegalArgumentException("start should be more than zero!");
        } else if (destination == null || destination.length == 0) {
            throw new IllegalArgumentException("dst array should not be null or empty");
        } else if (source.length == 0) {
            throw new IllegalArgumentException("src array should not be null or empty");
        } else if (destination.length < source.length) {
            throw new IllegalArgumentException("dst array length should be longer than:" + source.length);
        } else if (destLocation + source.length > destination.length) {
            throw new IllegalArgumentException("start should be less than:" + (destination.length - source.length));
        } else {
            System.arraycopy(source, 0, destination, destLocation, source.length);
        }
    }

    /**
     * True only when a checker exists, it reports the size outside its limit, and width×100/height
     * is below 75 in integer math. Example: 300×500 gives 60 and downscales, 400×500 gives 80 and
     * does not. The division comes last, so it runs only after both earlier checks pass.
     */
    public static boolean shouldDownscale(SizeLimitChecker sizeLimitChecker, int sizeWidth, int sizeHeight) {
        return sizeLimitChecker != null && !sizeLimitChecker.isWithinLimit(sizeWidth, sizeHeight) && (sizeWidth * 100) / sizeHeight < 75;
    }

    /**
     * Reads the platform's internal Window styleable array and calls
     * ActivityInfo.isTranslucentOrFloating through reflection; if any step is unavailable on this
     * platform version the error is logged and false is returned.
     */
    public static boolean isActivityTranslucent(Activity activity) {
        boolean translucent = false;
        try {
            Class styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            TypedArray typedArray = activity.obtainStyledAttributes((int[]) windowField.get(null));
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            translucent = ((Boolean) method.invoke(null, typedArray)).booleanValue();
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return translucent;
    }

    /**
     * Returns a new array on every call, so callers never share or alter each other's copy.
     */
    public static byte[] getKeyBytes1() {
        return new byte[32];
    }

    /**
     * The key and IV strings become bytes in the default charset; AES needs a 16, 24 or 32-byte
     * key and CBC a 16-byte IV, or init throws.
     */
    public static byte []aesDecrypt(String iv, String key, byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec nativeCryptoKey = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, nativeCryptoKey, new IvParameterSpec(iv.getBytes()));
        byte[] decryptedData = cipher.doFinal(input);
        return decryptedData;
    }

    /**
     * Little-endian: index 0 holds the low 8 bits. Example: 258 gives {2, 1}, and -1 gives {-1,
     * -1}.
     */
    public static byte[] shortToBytes(short number) {
        byte[] b = new byte[2];
        for (int i = 0; i < 2; i++) {
            b[i] = (byte) ((number >> (i * 8)) & 255);
        }
        return b;
    }

    /**
     * The IV is the first 16 bytes of the key itself, so the key must be at least 16 bytes for the
     * copy, and this pairs with aesEncryptWithKey without passing an IV separately.
     */
    public static byte []aesDecryptWithKey(byte[] nativeKeyBytes, byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec nativeCryptoKey = new SecretKeySpec(nativeKeyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        System.arraycopy(nativeKeyBytes, 0, iv, 0, iv.length);
        cipher.init(Cipher.DECRYPT_MODE, nativeCryptoKey, new IvParameterSpec(iv));
        byte[] decryptedData = cipher.doFinal(input);
        return decryptedData;
    }

    /**
     * Searches the nested classes of the package's R class for one whose simple name matches, such
     * as "string", and returns the static value of the named field; it prints the name when found
     * and returns null when class, type or field is missing.
     */
    public static Object findRFieldValue(Context context, String fieldName, String classTypeName) {
        String appName = context.getPackageName();
        try {
            for (Class<?> aType : Class.forName(appName + ".R").getClasses()) {
                if (aType.getSimpleName().equals(classTypeName)) {
                    for (Field field : aType.getFields()) {
                        String typeFieldName = field.getName();
                        if (typeFieldName.equals(fieldName)) {
                            System.out.println(typeFieldName);
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Catches any exception from close, not only IOException, and prints it.
     */
    public static void closeQuietlyLogged(Closeable closeableResource) {
        if (closeableResource != null) {
            try {
                closeableResource.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] getKeyBytes2() {
        return new byte[16];
    }

    /**
     * Mirror of aesDecrypt; PKCS5 padding always adds at least one byte, so a 20-byte input yields
     * 32 bytes and a 16-byte input also yields 32.
     */
    public static byte []aesEncrypt(String iv, String key, byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec nativeCryptoKey = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, nativeCryptoKey, new IvParameterSpec(iv.getBytes()));
        byte[] encryptedData = cipher.doFinal(input);
        return encryptedData;
    }

    /**
     * Uses the same key-derived IV as aesDecryptWithKey, so output from here decrypts there with
     * the same key.
     */
    public static byte[] aesEncryptWithKey(byte[] nativeKeyBytes, byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec nativeCryptoKey = new SecretKeySpec(nativeKeyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        System.arraycopy(nativeKeyBytes, 0, iv, 0, iv.length);
        cipher.init(Cipher.ENCRYPT_MODE, nativeCryptoKey, new IvParameterSpec(iv));
        byte[] encryptedData = cipher.doFinal(input);
        return encryptedData;
    }

    /**
     * Same lookup as getViewId; returns 0 for an unknown name.
     */
    public static int getViewIdentifier(Context context, String idName) {
        Resources res = context.getResources();
        return res.getIdentifier(idName, "id", context.getPackageName());
    }

    /**
     * Shows the raw diagnostics JSON in an alert; the button has no listener, so tapping it only
     * dismisses the alert.
     */
    public static void showMessageDialog(Context context) {
        if (hasConfigFile()) {
            new AlertDialog.Builder(context).setMessage(readConfigFile()).setPositiveButton("确定", (DialogInterface.OnClickListener) null).show();
        }
    }

    /**
     * Computes base^exponent mod modulus from the stored parameters once and caches it; two
     * threads arriving before the cache is set both compute the same value. toByteArray gives
     * two's-complement form, so a leading zero byte appears when the value's top bit is set.
     */
    public static byte[] getRsaEncryptedKey() {
        if (cachedRsaBytes != null) {
            return cachedRsaBytes;
        }
        cachedRsaBytes = new BigInteger(NativeGuard.Rsa.Params.base).modPow(new BigInteger(NativeGuard.Rsa.Params.exponent), new BigInteger(NativeGuard.Rsa.Params.modulus)).toByteArray();
        return cachedRsaBytes;
    }

    public static byte[] getKeyBytes3() {
        return new byte[16];
    }

    public static int getLayoutIdentifier(Context context, String idName) {
        Resources res = context.getResources();
        return res.getIdentifier(idName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        int ret = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return ret;
    }

    public static CacheUtils newDownloadRequest() {
        return new CacheUtils();
    }

    /**
     * Unlike getStyleIdentifier, goes through resolveResourceId and so logs a missing style.
     */
    public static int getStyleId(Context context, String styleName) {
        return resolveResourceId(context, styleName, "style");
    }

    public static byte[] getKeyBytes4() {
        return new byte[32];
    }

    /**
     * Same result as getStyleId, without the log for a missing name.
     */
    public static int getStyleIdentifier(Context context, String idName) {
        Resources res = context.getResources();
        return res.getIdentifier(idName, "style", context.getPackageName());
    }

    public static byte[] getKeyBytes5() {
        return new byte[32];
    }

    public static byte[] getKeyBytes6() {
        return new byte[32];
    }

    public static byte[] getKeyBytes7() {
        return new byte[32];
    }

    public static byte[] getKeyBytes8() {
        return new byte[32];
    }
}
