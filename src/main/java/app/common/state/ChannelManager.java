/*
 * Works out the app's channel by comparing the copy saved in the private file "bdp_channel" with
 * the channel read from the installed APK. The APK value wins, and the file is rewritten whenever
 * the two differ. "90001" is the fallback when neither source gives a value.
 */
package app.common.state;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.sdk.res.ChannelInfo;
import app.res.SdkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChannelManager {
	public String channel;

	public void loadChannel(Context context) {
        String priorChannel;
        InputStream stream;

        priorChannel = "";
        stream = null;
        try {
            // A missing file makes openFileInput throw FileNotFoundException, an IOException. The
            // outer catch handles it and leaves priorChannel as "".
            stream = context.openFileInput("bdp_channel");
            try {
                if (stream != null) {
                    // Only one read of up to 256 bytes is made. On an empty file, read returns -1,
                    // the String constructor throws, and the inner catch leaves priorChannel
                    // empty.
                    byte[] bytes = new byte[256];
                    int read = stream.read(bytes);
                    String stored = new String(bytes, 0, read, "utf-8");
                    priorChannel = stored.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The stored value is set first, so the comparison below can tell whether the APK channel
        // changed.
        this.channel = priorChannel;

        String sourceDir = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                sourceDir = applicationInfo.sourceDir;
            }
        } catch (Throwable t) {
        }

        // "90001" stands when the source dir is unknown or SdkHelper.readChannelInfo returns null.
        String curChannel = "90001";
        ChannelInfo ci = null;
        if (! TextUtils.isEmpty(sourceDir)){
            ci = SdkHelper.readChannelInfo(new File(sourceDir));
            if (ci != null) {
                curChannel = ci.channel;
            }
        }
        // Reached when ChannelInfo carries an empty or null channel. "90001" is then both used and
        // saved, with no comparison to the stored value.
        if (TextUtils.isEmpty(curChannel)) {
            curChannel = "90001";
            this.channel = "90001";
            this.saveChannel(context, "90001");
            return;
        }
        // the file content is not correct or channel changes.
        if (! curChannel.equals(this.channel)) {
            this.channel = curChannel;
            this.saveChannel(context, curChannel);
        }
	}

    /**
     * Overwrites the file. Returns false on any write error.
     */
    public static boolean saveChannel(Context context, String channel) {
        // The file is opened in MODE_PRIVATE, so each call replaces the whole content instead of
        // appending.
        FileOutputStream out = null;
        try {
            out = context.openFileOutput("bdp_channel", Context.MODE_PRIVATE);
            byte[] bytes = channel.getBytes("utf-8");
            out.write(bytes);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            SdkHelper.closeQuietlyLogged(out);
        }
    }
}
