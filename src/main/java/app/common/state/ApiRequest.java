/*
 * Builds one JSON request to the platform server over HTTP and reads its answer on behalf of a
 * subclass. getBody takes the subclass's parameters from buildRequest and wraps them with act,
 * mode, app id and session id. When mode bit 4 is set it encrypts them with getKey. setResponse
 * parses the answer, decrypts a string payload with the same key, passes errno and the data object
 * to handleResponse, and then fills resultCode, resultMessage and resultData for deliver. The app
 * id, session id and AES key live on the shared AccountManager and are read under its monitor,
 * because another thread may replace the session.
 */
package app.common.state;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

import account.upgrade.LoginSessionManager;
import app.res.SdkHelper;
import app.sdk.ResourceUtil;
import app.util.Base64;
import platform.util.MessageUtil;

/**
 * One request to the platform server: the subclass gives the parameters (buildRequest) and reads
 * the answer (handleResponse); RequestClient sends it and fills resultCode / resultMessage /
 * resultData, which deliver hands to the callback.
 *
 * Wire format (HTTP POST to getFullUrl(), body and answer are UTF-8 JSON text):
 * <pre>
 * request:  {"act": int, "mode": int, "appid": String, "sid": String, "data": ...}
 *           sid  = the 32-character session id of the handshake (act 1), "" before it.
 *           data = mode 4: Base64(AES/CBC/PKCS5Padding(params JSON)), key = getKey() (the
 *                  session's AES key), IV = the first 16 bytes of the key;
 *                  other modes: the params JSON object itself.
 * answer:   {"errno": int, "errmsg": String, "data": ...}
 *           data = absent, a JSON object, or a Base64 string of the JSON object encrypted as
 *                  above with getKey() (the handshake's own new key for act 1).
 * </pre>
 * errno 0 is success; handleResponse gets errno and the data object (empty when absent).
 */
public abstract class ApiRequest<T> {
	public Context context;
	/**
	 * Shared account state; its monitor guards appId and sessionInfo, which getBody and getKey
	 * read and HandshakeRequest replaces.
	 */
	public AccountManager account;
	/** Saved auto-login entries, read by the login requests. */
	public LoginSessionManager tokenStore;
	public String url;
	public ICallback<T> callback;
	/** Set when the answer was handed on by the request itself, so RequestClient does not. */
	public boolean handled = false;
	/**
	 * Operation number, set by the caller before sending; it goes both into the body and into the
	 * BDP-Act header, and the log lines tag each failure with it.
	 */
	public int act;
	/**
	 * Only bit 4 is tested, so 4 and any other value with that bit encrypt the parameters, while 0
	 * sends them as a plain object.
	 */
	public int mode;
	/**
	 * Filled by setResponse or setError; 0x80000000 is the code this class uses for answers it
	 * could not read or that handleResponse rejected without a server error code.
	 */
	public int resultCode;
	public String resultMessage;
	public T resultData;

	public ApiRequest(Context context, String url, AccountManager account) {
		this.context = context;
		this.url = url;
		this.account = account;
		// Taken from the shared holder, so every request sees the same saved login entries.
		this.tokenStore = LoginSessionManager.InstanceHolder.instance;
	}

	/**
	 * 4: parameters are encrypted with the session key, and RequestClient.send sets up the
	 * session first when there is none; 0: parameters go in the clear.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Key of the encrypted body and answer: the session's AES key, or null without a session.
	 */
	public byte[] getKey() {
		if (account == null) {
			return null;
		}
		synchronized (account) {
			SessionInfo info = account.sessionInfo;
			return info == null ? null : info.aesKey;
		}
	}

	/**
	 * Address that replaces the one given to the constructor; null keeps that one.
	 */
	public String getUrl() {
		return null;
	}

	public String getFullUrl() {
		String override = getUrl();
		// An empty override counts like null, because TextUtils.isEmpty treats "" and null alike.
		return TextUtils.isEmpty(override) ? url : override;
	}

	/**
	 * The request parameters.
	 */
	public JSONObject buildRequest(AccountManager account) throws JSONException {
		return new JSONObject();
	}

	/**
	 * Reads the answer: sets result.first (message) and result.second (data). False when the
	 * answer can't be used, with the reason in result.first.
	 */
	public boolean handleResponse(AccountManager account, int resultCode, Pair<String, T> result, JSONObject response) {
		// The base version accepts every answer, including a nonzero errno, and sets no data; "ok"
		// is set only for errno 0, so other codes get their message from errmsg or the error file
		// in setResponse.
		if (resultCode == 0) {
			result.first = "ok";
		}
		return true;
	}

	/**
	 * The POST body (see the wire format above); null when it can't be built.
	 */
	public byte[] getBody() {
		try {
			JSONObject params = buildRequest(account);
			if (params == null) {
				return null;
			}
			JSONObject body = new JSONObject();
			body.put("act", act);
			body.put("mode", mode);
			String appId = null;
			String sessionId = "";
			if (account != null) {
				synchronized (account) {
					appId = account.appId;
					if (account.sessionInfo != null && account.sessionInfo.sessionId != null) {
						// The bytes are turned back into text as UTF-8; for a session set by
						// HandshakeRequest they are the 32 UTF-8 bytes of the server's SessionId,
						// so this gives the same string back.
						sessionId = new String(account.sessionInfo.sessionId, "utf-8");
					}
				}
			}
			body.put("appid", appId == null ? "" : appId);
			body.put("sid", sessionId);
			if ((mode & 4) != 0) {
				byte[] key = getKey();
				if (key == null) {
					// No key means no session; the body is abandoned rather than sent in the clear
					// under an encrypting mode.
					return null;
				}
				byte[] enc = SdkHelper.aesEncryptWithKey(key, params.toString().getBytes("utf-8"));
				body.put("data", Base64.encode(enc));
			} else {
				body.put("data", params);
			}
			return body.toString().getBytes("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void prepareConnection(HttpURLConnection connection) {
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		connection.setRequestProperty("BDP-Act", String.valueOf(act));
	}

	/**
	 * Reads an answer (see the wire format above) and sets the result fields.
	 */
	public void setResponse(byte[] data) {
		JSONObject answer;
		int errno;
		try {
			// First the envelope: unparsable text and a missing errno both end as 0x80000000 with
			// the generic message, and handleResponse is not called.
			answer = new JSONObject(new String(data, "utf-8"));
			if (!answer.has("errno")) {
				setError(0x80000000, getErrorMessage());
				return;
			}
			errno = answer.getInt("errno");
		} catch (Exception e) {
			Log.d("BaiduPlatformSDK", "REQUEST ACT: " + act + " bad answer " + e);
			setError(0x80000000, getErrorMessage());
			return;
		}
		JSONObject response;
		try {
			// Then data: an object is used as is, a non-empty string is Base64-decoded and
			// decrypted, and anything else (absent, empty string, number) becomes an empty object;
			// a decryption or parse failure gives 0x80000000.
			Object payload = answer.opt("data");
			if (payload instanceof JSONObject) {
				response = (JSONObject) payload;
			} else if (payload instanceof String && !TextUtils.isEmpty((String) payload)) {
				byte[] key = getKey();
				byte[] plain = SdkHelper.aesDecryptWithKey(key, Base64.decode((String) payload));
				response = new JSONObject(new String(plain, "utf-8"));
			} else {
				response = new JSONObject();
			}
		} catch (Exception e) {
			Log.d("BaiduPlatformSDK", "REQUEST ACT: " + act + " bad data " + e);
			setError(0x80000000, getErrorMessage());
			return;
		}
		String errmsg = answer.optString("errmsg", null);
		Pair<String, T> result = new Pair<String, T>(null, null);
		boolean ok;
		try {
			ok = handleResponse(account, errno, result, response);
		} catch (Exception e) {
			e.printStackTrace();
			result.first = getErrorMessage();
			ok = false;
		}
		if (!ok) {
			// A rejected answer keeps the server's errno, but a rejected errno 0 becomes
			// 0x80000000, so a failure never reaches the callback as code 0; for example a
			// handshake with errno 0 and no SessionId gives 0x80000000 and the generic message.
			setError(errno != 0 ? errno : 0x80000000,
					TextUtils.isEmpty(result.first) ? getErrorMessage() : result.first);
			return;
		}
		// Message priority: the server's errmsg, then handleResponse's text, then for a nonzero
		// errno the stored description; for example errno 1001 without errmsg or text looks up key
		// "1001" in the file "bdp_error".
		String message = !TextUtils.isEmpty(errmsg) ? errmsg : result.first;
		if (TextUtils.isEmpty(message) && errno != 0) {
			message = getErrorMessage(errno);
		}
		resultCode = errno;
		resultMessage = message == null ? null : ResourceUtil.decodeUnicode(message);
		resultData = result.second;
	}

	public void setError(int code, String message) {
		resultCode = code;
		resultMessage = message;
		// Clearing the data keeps an earlier result from being delivered together with a failure
		// code.
		resultData = null;
	}

	/**
	 * Hands the result to callback (may be null).
	 */
	public void deliver(ICallback<T> callback) {
		if (callback != null) {
			callback.onCallback(resultCode, resultMessage, resultData);
		}
	}

	/**
	 * Message for an answer that can't be read.
	 */
	public String getErrorMessage() {
		return getString("bdp_error_fail_try_later");
	}

	public String getNetworkErrorMessage() {
		return getString("bdp_error_network_fail");
	}

	/**
	 * Description of a server error code from the list the server sent (file "bdp_error"), else
	 * getErrorMessage().
	 */
	public String getErrorMessage(int code) {
		if (context != null) {
			try {
				// The file holds the JSON object written by ErrorDescLoader.writeErrorFile, keyed
				// by the decimal code; a missing file, bad JSON or a missing key all fall back to
				// the generic message, and their exceptions are swallowed.
				FileInputStream in = context.openFileInput("bdp_error");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				String desc = new JSONObject(out.toString("utf-8")).optString(String.valueOf(code), null);
				if (!TextUtils.isEmpty(desc)) {
					return desc;
				}
			} catch (Exception ignored) {
			}
		}
		return getErrorMessage();
	}

	public static boolean isNetworkConnected(Context context) {
		return MessageUtil.isNetworkConnected(context);
	}

	private String getString(String name) {
		if (context != null) {
			int id = SdkHelper.resolveResourceId(context, name, "string");
			if (id != 0) {
				return context.getString(id);
			}
		}
		// Without a context or a matching string resource, the resource name itself is returned as
		// the message.
		return name;
	}
}
