/*
 * Takes the result of an error-description fetch and, when the code is 0 and the data is a
 * non-null JSON object, writes it with ErrorDescLoader.writeErrorFile into the entry's context.
 */
package app.common.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.platformsdk.ICallback;

import org.json.JSONObject;

public class CevSaveCallback implements ICallback {
	public final ErrorDescLoader.VersionCheckTask cacheEntry;

	public CevSaveCallback(ErrorDescLoader.VersionCheckTask cacheEntry) {
		this.cacheEntry = cacheEntry;
	}

    @Override
	public void onCallback(int code, String msg, Object data) {
		JSONObject errorDesc = (JSONObject) data;
		if (code == 0 && errorDesc != null) {
			// The entry's version is saved under "cev" in "bdp_pref" only after the file write
			// succeeds, so a failed write keeps the old stored version.
			if (ErrorDescLoader.writeErrorFile(cacheEntry.context, errorDesc)) {
				Context context = cacheEntry.context;
				SharedPreferences pref = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("cev", cacheEntry.version);
				editor.commit();
			}
		}
	}
}
