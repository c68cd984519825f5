/*
 * Static environment helpers: directory paths under external storage, a channel id that is cached
 * in its own preferences file after first lookup, and dp-to-pixel conversion. getChannelId needs
 * GameSdk's activity to be set already.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.baidu.gamesdk.BDGameSDK;

import sdk.game.core.GameSdk;

public class GameEnv {

    static {
        Logger.getLogger(GameEnv.class.getName());
        String sdkBaseDir = Environment.getExternalStorageDirectory() + "/com.baidu.gamesdk/sdk/cache/";
    }

    /**
     * These paths are built once at class load, from the external storage directory at that
     * moment.
     */
    public static String sdkDownloadDir = Environment.getExternalStorageDirectory() + "/com.baidu.gamesdk/sdk/download/";

    public static String downloadDirSuffix = "/com.baidu.gamesdk/sdk/download";

    /* 上传路径 */
    public static String uploadDir = Environment.getExternalStorageDirectory() + "/com.baidu.gamesdk/sdk/upload/";

    /**
     * 获得渠道id
     */
    public static String getChannelId() {
        SharedPreferences sp = GameSdk.getInstance().activity.getSharedPreferences("channelid", Context.MODE_PRIVATE);
        String cid = sp.getString("channelid", null);
        // On first call the channel comes from BDGameSDK.getChannel, falling back to the fixed
        // value 90001 when that is null or empty; the chosen value is committed, so later calls
        // return it without asking the SDK again.
        if (cid == null) {
            cid = BDGameSDK.getChannel(GameSdk.getInstance().activity);
            if (cid == null || cid.equals("")) {
                cid = "90001";
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("channelid", cid);
            editor.commit();
        }
        return cid;
    }


    /**
     * dp、dip转换成px
     */
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to nearest: 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so 5 px rather than 4.
        return (int) (dp * scale + 0.5f);
    }


}
