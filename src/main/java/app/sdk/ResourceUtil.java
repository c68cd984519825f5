package app.sdk;

import android.content.Context;

public class ResourceUtil {
    public static String getStringRes(Context ctx, String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws instead of
        // returning null.
        int rid = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        String v = ctx.getString(rid);
        if (v == null) v = "";
        return v;
    }

    /**
     * 解码由 unicode 转义序列组成的字符串
     */
    public static String decodeUnicode(String text) {
        if(text == null || !text.startsWith("\\u")) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        String[] strs = text.split("\\\\u");
        for (int i = 1; i < strs.length; i++) {
            int c = Integer.parseInt(strs[i], 16);
            sb.append((char) c);
        }
        return sb.toString();
    }
}
