/*
 * Builds the update-check request body and parses its answer into a GameUpdateModel. buildRequest
 * describes the installed package. handleResponse fills result only when errno is 0, leaves it
 * untouched otherwise, and always returns true.
 */
package app.account.auth.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.Pair;
import com.baidu.platformsdk.update.GameUpdateModel;
import platform.util.MessageUtil;

/**
 * Update check (act 56): sends the installed package's name and version; the answer carries the
 * newer package, or no DownloadUrl when the installed one is current (data null then).
 */
public class UpdateCheckRequest extends ApiRequest<GameUpdateModel> {

    public UpdateCheckRequest(Context context, String url, AccountManager account) {
        super(context, url, account);
    }

    @Override
    public JSONObject buildRequest(AccountManager account) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("PackageName", context.getPackageName());
        try {
            // Flag 0 asks only for the basic package info, which includes versionCode and
            // versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("VersionCode", info.versionCode);
            params.put("VersionName", info.versionName);
        } catch (Exception e) {
            // When the lookup fails, VersionCode 0 is sent and VersionName is left out.
            params.put("VersionCode", 0);
        }
        return params;
    }

    @Override
    public boolean handleResponse(AccountManager account, int errno, Pair<String, GameUpdateModel> result,
            JSONObject joResponse) {
        if (errno == 0) {
            String downloadUrl = MessageUtil.getJsonString(joResponse, "DownloadUrl");
            GameUpdateModel model = null;
            // A missing or empty DownloadUrl leaves model null, but result is still marked "ok".
            if (!TextUtils.isEmpty(downloadUrl)) {
                model = new GameUpdateModel();
                model.downloadUrl = downloadUrl;
                model.versionName = MessageUtil.getJsonString(joResponse, "VersionName");
                Number size = MessageUtil.getNumber(joResponse, "PackageSize");
                // A missing PackageSize becomes 0.
                model.size = size != null ? size.longValue() : 0L;
                // Only the exact text "1" makes the update forced; a missing field or any other
                // value gives false.
                model.force = "1".equals(MessageUtil.getJsonString(joResponse, "IsForce"));
            }
            result.first = "ok";
            result.second = model;
        }
        return true;
    }
}
