/*
 * Tests ChannelManager.loadChannel against hand-built package files that the application's
 * sourceDir points to. apk writes a minimal archive-shaped file holding a signing block, with or
 * without a channel entry. load points the app at it, runs a fresh manager and returns its
 * channel, and stored reads back the bdp_channel file that loadChannel writes. Each case checks
 * both the returned channel and the stored copy.
 */
package app.common.state;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The channel id from the package's signing block (ChannelManager), default 90001. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A package-like file: some entry bytes, an APK signing block holding channelJson under the
     * channel block id (0x71777777) next to a signature entry, an empty central directory and
     * its end record. channelJson null leaves the channel entry out.
     */
    public static File apk(File file, String channelJson) throws Exception {
        byte[] channel = channelJson == null ? null : channelJson.getBytes(StandardCharsets.UTF_8);
        byte[] signature = new byte[32];
        // Each entry takes an 8-byte length, a 4-byte id and its value: 44 bytes for the signature
        // entry, plus 12 and the JSON length for a channel. blockSize adds the trailing 8-byte
        // size and the 16-byte magic. For {"channel":"20001"} (19 bytes) that is 44 + 31 + 24 =
        // 99.
        int pairs = (8 + 4 + signature.length) + (channel == null ? 0 : 8 + 4 + channel.length);
        long blockSize = pairs + 8 + 16;
        int entries = 64;
        // The buffer holds 64 filler bytes, the leading 8-byte size, the block and a 22-byte end
        // record, all written little-endian.
        ByteBuffer b = ByteBuffer.allocate(entries + 8 + (int) blockSize + 22).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[entries]);
        b.putLong(blockSize);
        // Each entry's length counts its 4-byte id plus its value, not the 8-byte length field
        // itself.
        b.putLong(4 + signature.length).putInt(0x7109871a).put(signature);
        if (channel != null) {
            b.putLong(4 + channel.length).putInt(0x71777777).put(channel);
        }
        // The size is written both before and after the entries. The trailing copy and the magic
        // sit right before the central directory, where a reader looks backwards for the block.
        b.putLong(blockSize);
        b.put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The central directory is empty and starts right after the block, so the end record's
        // offset field holds this position and its counts, size and comment length are all zero.
        int centralDirectory = b.position();
        b.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(centralDirectory).putShort((short) 0);
        Files.write(file.toPath(), b.array());
        return file;
    }

    private String load(File apk) {
        // sourceDir is changed on the shared application, so each call redirects where the next
        // manager reads from.
        app.getApplicationInfo().sourceDir = apk.getPath();
        ChannelManager manager = new ChannelManager();
        manager.loadChannel(app);
        return manager.channel;
    }

    private String stored() throws Exception {
        // Reads the app-private file that loadChannel writes, returning its bytes as UTF-8 text
        // unchanged.
        try (FileInputStream in = app.openFileInput("bdp_channel")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void channelComesFromTheSigningBlockAndIsStored() throws Exception {
        assertEquals("10086", load(apk(tmp.newFile("a.apk"), "{\"channel\":\"10086\",\"market\":\"web\"}")));
        assertEquals("10086", stored());
        // A new package with another channel replaces the stored one.
        assertEquals("20001", load(apk(tmp.newFile("b.apk"), "{\"channel\":\"20001\"}")));
        assertEquals("20001", stored());
    }

    @Test
    public void withoutAChannelTheDefaultIsUsed() throws Exception {
        // A missing channel entry, a 100-byte zero file and a null sourceDir all fall back to
        // 90001; in the first case the default is also stored.
        assertEquals("90001", load(apk(tmp.newFile("unsigned-channel.apk"), null)));
        assertEquals("90001", stored());
        File notAZip = tmp.newFile("plain.bin");
        Files.write(notAZip.toPath(), new byte[100]);
        assertEquals("90001", load(notAZip));
        // Robolectric's own package file has no signing block either.
        app.getApplicationInfo().sourceDir = null;
        ChannelManager manager = new ChannelManager();
        manager.loadChannel(app);
        assertEquals("90001", manager.channel);
    }
}
