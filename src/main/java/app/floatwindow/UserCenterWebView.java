/*
 * Shows a web page in a floating panel and exposes a JavaScript bridge through which the page
 * reads login and device state, starts payments, opens pages and apps, and drives the header.
 * update(data) does all the setup: it stores the page URL, encrypts the public parameters,
 * inflates a landscape or portrait layout, finds the views, configures the WebView and loads the
 * page. The constructor registers a download-complete receiver that reset() unregisters.
 * DownloadStarter enqueues APK downloads and saves their id and file name in prefs, which the
 * receiver reads back to launch the installer. Bridge calls that change views go through
 * uiHandler.
 */
package app.floatwindow;

import sdk.game.core.FallbackLauncher;
import sdk.game.core.FloatWindowFetcher;
import sdk.game.core.GameSdk;
import sdk.game.core.PlatformCallback;
import app.account.UserInfoHolder;
import app.login.dialog.LoginAdDialog;
import app.login.dialog.Singleton;
import ui.AdViewBase;
import ui.StyledDialog;
import app.util.Config;
import app.util.GameEnv;
import app.sdk.game.util.PublicParamCipher;
import sdk.game.view.EventType;
import app.account.auth.PlatformManager;
import app.account.auth.SdkEntry;
import account.upgrade.LoginSessionManager;
import app.auth.realname.RealNameAuthInfo;
import app.common.state.AppState;
import platform.util.MessageUtil;
import app.util.StatisticsHelper;
import app.res.SdkHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.coder.LoginUser;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class UserCenterWebView extends AdViewBase {

	// Null before update. update sets it to the Base64 of the encrypted parameter string, with
	// line breaks removed, or to "" when encryption fails.
	public String publicParameters;
	public View errorLayout = null;
	// update resets it to match the layout it inflates. The keyboard listener uses it to pick
	// height limits and margins.
	public boolean isLandscape = true;// default is landscape
	public LayoutInflater inflater;

	public TextView progressTitle = null;

	// The last URL passed to onNetError; the retry button reloads it.
	public String errorUrl = null;

	// The URL given to update. The bridge compares the shown page against it before handing out
	// the access token or resolving links.
	public String pageUrl;
	/** The page shown, set on the main thread as each page starts; the bridge reads it. */
	public volatile String shownUrl;
	// Visible frame height at the last handled layout; 0 means no height has been recorded yet.
	public int lastKeyboardHeight;

	public StyledDialog progressDialog = null;
	public DownloadCompleteReceiver receiver;
	// Set by onNetError and cleared by retry. While it is true, a load that reaches 100% leaves
	// the WebView hidden.
	public boolean netErrorShown = false;

	// The receiver is registered as soon as the view is built, so each instance holds a
	// registration that only reset() removes.
	public UserCenterWebView(Context context) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		registerDownloadReceiver();
	}


	// Drops the dialog reference without dismissing it. The receiver is nulled after unregistering
	// so a second reset does not unregister it again, which would throw.
	@Override
	public void reset() {
		if (progressDialog != null) {
			progressDialog = null;
		}
		if (receiver != null && context != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	// One Toast shared by every showToast call; it is created on first use with toastView as its
	// view.
	public Toast toast;

	// Registered in update under the name "BaiduMobileGameJsBridge"; only its @JavascriptInterface
	// methods are visible to the page. synchronized(this) and the synchronized methods lock the
	// bridge object, not the view.
	public class JsBridge {

		/**
		 * An empty url is ignored; any other string is parsed and sent as an ACTION_VIEW intent.
		 */
		@JavascriptInterface
		public void startH5Game(String url) {
			synchronized (this) {
				if (!TextUtils.isEmpty(url)) {
					Uri openUri = Uri.parse(url);
					Intent openIntent = new Intent("android.intent.action.VIEW", openUri);
					context.startActivity(openIntent);
				}
			}
		}

		/**
		 * Returns the login token only when sameHost accepts the loaded page URL and the page now
		 * shown; otherwise it returns null.
		 */
		@JavascriptInterface
		public String getAccessToken() {
			return FullWebViewActivity.sameHost(pageUrl, shownUrl) ? BDGameSDK.getLoginAccessToken() : null;
		}

		/**
		 * Resolves url against the current pages through urlForPage, like openFullWebView, and
		 * differs only in passing true to show.
		 */
		@JavascriptInterface
		public void openFullPortraitWebView(String url) {
			FullWebViewActivity.show(context, FullWebViewActivity.urlForPage(pageUrl, shownUrl, url), true);
		}

		@JavascriptInterface
		public void openFullWebView(String url) {
			FullWebViewActivity.show(context, FullWebViewActivity.urlForPage(pageUrl, shownUrl, url));
		}

		/**
		 * Needs context to be an Activity. It does nothing while the activity is finishing or when
		 * the dialog is missing or hidden, and it swallows dismiss errors.
		 */
		@JavascriptInterface
		public void closeProgressView() {
			Activity act = (Activity) context;
			if (act != null && !act.isFinishing()
					&& progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * The dialog is built once, around progressSmallView from update, and reused. An empty
		 * title keeps the text from the previous call.
		 */
		@JavascriptInterface
		public void showProgressView(String title) {
			if (progressDialog == null) {
				progressDialog = new StyledDialog(context);
				progressDialog.setContentView(progressSmallView);
			}
			if (progressTitle != null) {
				if (!TextUtils.isEmpty(title)) {
					progressTitle.setText(title);
				}
			}
			progressDialog.show();
		}

		/**
		 * Reports the SDK's orientation. isLandscape can differ, since the landscape layout also
		 * needs Config.level to be 1.
		 */
		@JavascriptInterface
		public boolean isHorizontalScreen() {
			return GameSdk.getInstance().isLandscape();
		}

		@JavascriptInterface
		synchronized public void enterDownLoadManager() {
		}

		@JavascriptInterface
		synchronized public int getDownLoadNum() {
			return 0;
		}

		/**
		 * The same flag that makes update send the "Gray: 1" header.
		 */
		@JavascriptInterface
		public boolean isGrayMode() {
			return AppState.AppStateHolder.instance.grayMode;
		}

		/**
		 * errorUrl is stored before the check, so even a non-http URL becomes the retry target.
		 * The flag is set before message 2 is sent, so a later 100% progress keeps the WebView
		 * hidden.
		 */
		@JavascriptInterface
		public void onNetError(String url) {
			errorUrl = url;
			if (!errorUrl.startsWith("http")
					&& !errorUrl.startsWith("https")) {
				return;
			}
			netErrorShown = true;
			uiHandler.sendEmptyMessage(2);
		}

		@JavascriptInterface
		public void onTag(String tag) {
			StatisticsHelper.getInstance(context).logEvent(tag);
		}

		/**
		 * Replaces the clipboard's primary clip with plain text under the label "text".
		 */
		@JavascriptInterface
		@SuppressLint("NewApi")
		public void copy(String text) {
			ClipboardManager clip = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setPrimaryClip(ClipData.newPlainText("text", text));
		}

		@JavascriptInterface
		public void h5GuideInstall() {
		}

		/**
		 * Any exception, including one from a missing activity, yields false.
		 */
		@JavascriptInterface
		public boolean hasBindPhoneNum() {
			try {
				return com.baidu.gamesdk.BDGameSDK
						.hasBindPhoneNum(GameSdk.getInstance().activity);
			} catch (Exception e) {
			}
			return false;
		}

		@JavascriptInterface
		public void setTitle(final String title) {
			if (!TextUtils.isEmpty(title) && titleView != null) {
				// bridge calls come on the bridge's thread; the view is set on the main thread
				uiHandler.post(new Runnable() {
					public void run() {
						titleView.setText(title);
					}
				});
			}
		}

		/**
		 * Only ResultCode "0" is acted on. The result, with realNameAuthVer taken from
		 * "authenticate_version" (default 0), is committed under "authenticate_state" plus the
		 * result's game id. After that, the current login user read under the manager's lock gets
		 * its flag and, when present, its expire time. The prefs are written before isRealNameAuth
		 * is parsed, so a non-numeric value leaves the saved state in place, throws, and is caught
		 * and printed with the user unchanged.
		 */
		@JavascriptInterface
		public void onRealNameAuthResult(String resultJson) {
			try {
				JSONObject object = new JSONObject(resultJson);
				String resultCode = object.getString("ResultCode");
				if (resultCode.equals("0")) {
					String gameId = object.getString("BaiduOauthID");
					int version = context.getSharedPreferences("bdp_pref",
							Context.MODE_PRIVATE).getInt(
							"authenticate_version", 0);
					object.put("realNameAuthVer", version);
					SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref",
							Context.MODE_PRIVATE).edit();
					editor.putString("authenticate_state" + gameId, object.toString());
					editor.commit();
					RealNameAuthInfo info = RealNameAuthInfo.fromJson(resultJson);
					LoginSessionManager manager = LoginSessionManager.InstanceHolder.instance;
					LoginUser user;
					synchronized (manager) {
						user = manager.loginUser;
					}
					if (user != null) {
						int flag = Integer.parseInt(info.isRealNameAuth);
						user.flag = flag;
						if (!TextUtils.isEmpty(info.antiAddictionTime)) {
							user.expireTime = Long.parseLong(info.antiAddictionTime);
						}
					}
				}
			} catch (JSONException | RuntimeException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Scans the installed packages for either of the two listed names, ignoring case. If one
		 * is found, it opens a chat URI built from qqNum; otherwise it shows the no-client string
		 * resource through showToast.
		 */
		@JavascriptInterface
		public void openQQ(String qqNum) {
			PackageManager manager = context.getPackageManager();
			List<PackageInfo> pkgList = manager.getInstalledPackages(0);
			boolean hasQQ = false;
			if (pkgList != null) {
				for (int i = 0; i < pkgList.size(); i++) {
					PackageInfo pkgInfo = pkgList.get(i);
					String pkgName = pkgInfo.packageName;
					if (pkgName.equalsIgnoreCase("com.tencent.qqlite")
							|| pkgName.equalsIgnoreCase("com.tencent.mobileqq")) {
						hasQQ = true;
						break;
					}
				}
			}
			if (hasQQ) {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				context.startActivity(intent);
			} else {
				showToast(context.getResources().getString(
						SdkHelper.getStringId(context,
								("bd_opertioan_no_qq"))));
			}
		}

		/**
		 * Before update it builds the parameters in plain form on each call. After update it
		 * returns the encrypted string, which is "" if encryption failed.
		 */
		@JavascriptInterface
		public String getPublicParameter() {
			if (publicParameters == null) {
				return UserInfoHolder.getInfoBuilder().buildPublicParameter();
			}
			return publicParameters;
		}

		/**
		 * Broadcasts the count as the "unreadCount" extra on the action from Singleton, and does
		 * nothing when the game has no activity.
		 */
		@JavascriptInterface
		public void refreshUnReadMessage(int number) {
			GameSdk gameSdk = FloatWindowFetcher.gameCore;
			if (gameSdk.activity != null) {
				String action = Singleton.getInstance().getMessageAction();
				Intent intent = new Intent(action);
				intent.putExtra("unreadCount", number);
				gameSdk.activity.sendBroadcast(intent);
			}
		}

		@JavascriptInterface
		public void closeFloatView() {
			GameSdk.getInstance().containerManager.containerActivity.finish();
		}

		/**
		 * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		 */
		@JavascriptInterface
		public void dial(String number) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + number));
			context.startActivity(intent);
		}

		/**
		 * Any package the manager can resolve counts as installed; NameNotFoundException yields
		 * false.
		 */
		@JavascriptInterface
		public boolean isInstall(String packageName) {
			synchronized (this) {
				try {
					PackageInfo info = context.getPackageManager()
							.getPackageInfo(packageName, 0);
					if (info != null) {
						return true;
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
				return false;
			}
		}

		/**
		 * price is whole cents, so "600" means 600 cents with ratio 1. A non-numeric price throws
		 * NumberFormatException, which is caught and printed, and the page gets no callback. The
		 * response shows a toast and calls androidPayCallback(resultCode) in the page: 0 shows
		 * success plus the description, -30 canceled, -31 failed plus the description, and any
		 * other code unknown.
		 */
		@SuppressWarnings("deprecation")

		@JavascriptInterface
		synchronized public void pay(String orderId, String productName,
				                     String price, String extInfo, boolean isLp) {
			try {
				PayOrderInfo order = new PayOrderInfo();
				order.setCooperatorOrderSerial(orderId);
				order.setProductName(productName);
				order.setTotalPriceCent(Long.parseLong(price));
				order.setRatio(1);
				order.setExtInfo(extInfo);
				order.setCpUid(BDGameSDK.getLoginUid());
				if (isLp) {//对接百度币
					order.isPurchaseBaiduGoods = "true";
				}
				BDGameSDK.pay((Activity) context, order, null,
						new IResponse<PayOrderInfo>() {
							public void onResponse(int resultCode,
									String resultDesc, PayOrderInfo extraData) {
								String result = "";
								switch (resultCode) {
								case 0:
									result = MessageUtil.getStringResource(
											context, "bdp_pay_success")
											+ resultDesc;
									break;
								case -30:
									result = MessageUtil.getStringResource(
											context, "bdp_pay_canceled");
									break;
								case -31:
									result = MessageUtil.getStringResource(
											context, "bdp_pay_failed")
											+ resultDesc;
									break;
								default:
									result = MessageUtil.getStringResource(context,
											"bdp_pay_unknown");
									break;
								}
								Toast.makeText(context, result,
										Toast.LENGTH_LONG).show();
								webView.loadUrl("javascript:androidPayCallback("
										+ resultCode
										+

										")");
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The same version string that update appends to the user agent.
		 */
		@JavascriptInterface
		public String getSDKVersion() {
			return "1.0.1";
		}

		/**
		 * False when there is no current user.
		 */
		@JavascriptInterface
		public boolean isGuest() {
			synchronized (this) {
				Context context = webView.getContext();
				BDPlatformUser user = PlatformManager.InstanceHolder.INSTANCE
						.getCurrentUser(context);
				if (user != null) {
					if (user.isGuest()) {
						return true;
					}
				}
				return false;
			}
		}

		/**
		 * true sends what 1 (VISIBLE); false sends what 0 (INVISIBLE), which keeps the button's
		 * space in the header.
		 */
		@JavascriptInterface
		public void showBackButton(boolean visible) {
			uiHandler.sendEmptyMessage(visible ? 1 : 0);
		}

		/**
		 * Closes the container before handing the 2005 result from buildResult to
		 * FallbackLauncher.launchApp.
		 */
		@JavascriptInterface
		public void changeAccount() {
			StatisticsHelper.getInstance(context).logEvent("cp_account_change_accountid");
			GameSdk.getInstance().containerManager.containerActivity.finish();
			String result = UserInfoHolder.getInfoBuilder().buildResult(2005, null, null, null);
			FallbackLauncher.launchApp(result);
		}

		/**
		 * Starts the upgrade in mode 1 and closes the container at once, without waiting. The
		 * login flow starts only if the callback later reports code 0.
		 */
		@JavascriptInterface
		synchronized public void guestToFullMember() {
			SdkEntry sdk = SdkEntry.Holder.instance;
			ICallback<Void> callback = new ICallback<Void>() {

				@Override
				public void onCallback(int code, String msg, Void extra) {
					if (code == 0) {
						SdkHelper.startLoginFlow(webView.getContext());
					}
				}
			};
			sdk.startUpgrade(GameSdk.getInstance().activity, callback, 1);
			GameSdk.getInstance().containerManager.containerActivity.finish();
		}

		/**
		 * Broadcasts the upload action with the upload URL and the image path, the path going
		 * under the "json" extra, through the game's activity.
		 */
		@JavascriptInterface
		synchronized public void uploadImage(final String callbackId, String uploadUrl,
				                             String imagePath) {
			Intent intent = new Intent();
			intent.setAction("com.duoku.uploadimg");
			intent.putExtra("upload_url", uploadUrl);
			intent.putExtra("json", imagePath);
			GameSdk.getInstance().activity.sendBroadcast(intent);
		}

		@JavascriptInterface
		synchronized public void downloadGame(String fileUrl, String iconUrl,
				                              String notifyUrl, String fileName, String gameId, String callbackId,
				                              String extra) {
		}

		/**
		 * A package with no launch intent is ignored.
		 */
		@JavascriptInterface
		public void startApp(String packageName) {
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				context.startActivity(intent);
			}
		}

		/**
		 * Empty text is ignored. The one shared toast gets the new text and is shown centred for
		 * the short duration.
		 */
		@JavascriptInterface
		public void showToast(String text) {
			if (TextUtils.isEmpty(text)) {
				return;
			}
			if (toast == null) {
				toast = new Toast(context);
				toastText.setText(text);
				toast.setView(toastView);
			} else {
				toastText.setText(text);
			}
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		/**
		 * Points the login ad dialog at the container activity and builds the 1004 result. A
		 * registered close handler receives that JSON; without one, the host app's launch activity
		 * is started with CLEAR_TOP. Both paths then close the dialog window.
		 */
		@JavascriptInterface
		public void sessionFailedCallBack() {
			LoginAdDialog login = LoginAdDialog.getLoginAdInstance();
			login.activity = GameSdk.getInstance().containerManager.containerActivity;
			LoginAdDialog adDialog = LoginAdDialog.getLoginAdInstance();
			int action = 1004;
			String json = UserInfoHolder.getInfoBuilder().buildResult(action, null, null, null);
			PlatformCallback closeHandler = (FallbackLauncher.closeHandler);
			if (closeHandler != null) {
				closeHandler.onResult(json);
			} else {
				String packageName = GameSdk.getInstance().activity.getPackageName();
				Intent intent;
				PackageManager manager = GameSdk.getInstance().activity.getPackageManager();
				intent = manager.getLaunchIntentForPackage(packageName);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				GameSdk.getInstance().activity.startActivity(intent);
			}
			adDialog.closeWindow();
		}
	}

	// With a null context no receiver is created, so reset has nothing to unregister.
	@SuppressLint("InlinedApi")
	public final void registerDownloadReceiver() {
		if (context != null) {
			receiver = new DownloadCompleteReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
			context.registerReceiver(receiver, intentFilter);
		}
	}

	@SuppressLint("NewApi")
	public class DownloadCompleteReceiver extends BroadcastReceiver {
		/**
		 * Acts only when the finished id equals the saved "download_id". It first tries the file
		 * named in "download_install", stored as "<id>#<name>": "42#game.apk" looks for
		 * sdkDownloadDir + "game.apk" and, if it exists, opens it with the view's context. A null
		 * name is stored as "null", so "42#null" has no file and falls through. The fallback asks
		 * DownloadManager for the file's URI and adds NEW_TASK because the receiver's context is
		 * not an activity.
		 */
		public void onReceive(Context context, Intent intent) {
			long downId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			SharedPreferences prefs = context.getSharedPreferences(
					"download_id_list", 0);
			long cachedDownloadId = prefs.getLong("download_id", 0l);
			if (cachedDownloadId == downId) {
				try {
					String action = prefs.getString("download_install", null);
					String saveName = null;
					if (action != null) {
						String[] actionArr = action.split("#");
						if (actionArr != null && actionArr.length == 2) {
							String cachedDownloadIdString = actionArr[0];
							saveName = actionArr[1];
							if (saveName != null
									&& cachedDownloadIdString.equals(String
											.valueOf(cachedDownloadId))) {
								File apkFile = new File(GameEnv.sdkDownloadDir
										+ saveName);
								if (apkFile.exists()) {
									Intent installIntent = new Intent();
									installIntent.setAction(Intent.ACTION_VIEW);
									installIntent
											.setDataAndType(
													Uri.fromFile(apkFile),
													"application/vnd.android.package-archive");
									UserCenterWebView.this.context.startActivity(installIntent);
									return;
								}
							}
						}
					}
					DownloadManager downManager = (DownloadManager) context
							.getSystemService(Context.DOWNLOAD_SERVICE);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent
							.setDataAndType(
									downManager
											.getUriForDownloadedFile(cachedDownloadId),
									"application/vnd.android.package-archive");
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(installIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public class DownloadStarter implements DownloadListener {
		public DownloadStarter() {
		}

		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			if (context != null) {
				if (url == null) {
					return;
				}
				try {
					String saveName = null;
					DownloadManager downManager = (DownloadManager) context
							.getSystemService(Context.DOWNLOAD_SERVICE);
					Uri uri = Uri.parse(url);
					DownloadManager.Request request = new DownloadManager.Request(
							uri);
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
							| DownloadManager.Request.NETWORK_WIFI);
					// The second call overrides the first, so the notification stays visible
					// during the download and after it completes.
					if (android.os.Build.VERSION.SDK_INT >= 11) {
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					}
					request.setMimeType("application/vnd.android.package-archive");
					request.allowScanningByMediaScanner();
					request.setVisibleInDownloadsUi(true);
					File fileDir = new File(GameEnv.sdkDownloadDir);
					if (!fileDir.exists() || !fileDir.isDirectory()) {
						fileDir.mkdirs();
					}
					int lastIdx = url.lastIndexOf("apk");
					String tempUrl = null;
					int lastQuot = 0;
					if (lastIdx != -1) {
						tempUrl = url.substring(0, lastIdx + 3);
						lastQuot = tempUrl.lastIndexOf('/');
					}
					if (lastQuot != -1 && tempUrl != null) {
						if (lastIdx != -1 && lastIdx > lastQuot) {
							saveName = tempUrl.substring(lastQuot + 1, lastIdx
									+ 3);
						} else {
							saveName = tempUrl.substring(lastQuot + 1);
						}
						if (saveName != null) {
							File apkFile = new File(GameEnv.sdkDownloadDir
									+ saveName);
							if (apkFile.exists()) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(apkFile),
										"application/vnd.android.package-archive");
								context.startActivity(intent);
								return;
							} else {
								request.setDestinationInExternalPublicDir(
										GameEnv.downloadDirSuffix, saveName);
							}
						}
					} else {
						request.setDestinationInExternalPublicDir(
								GameEnv.downloadDirSuffix, URLUtil.guessFileName(url, contentDisposition, mimetype));
					}
					long downId = downManager.enqueue(request);
					SharedPreferences prefs = context.getSharedPreferences(
							"download_id_list", 0);
					prefs.edit().putLong("download_id", downId).commit();
					String action = new StringBuffer().append(downId).append(
							"#").append(saveName).toString();
					prefs.edit().putString("download_install", action.trim())
							.commit();
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void init() {
	}

	public View progressView;
	public WebView webView;
	public TextView titleView;
	public ImageView closeButton;
	public ImageView backButton;
	public LinearLayout headerLayout;

	// Finishes the container activity; failures, such as a missing container, are printed.
	public android.view.View.OnClickListener closeListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				GameSdk.getInstance().containerManager.containerActivity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Goes back in history while it can. On the first page it acts like the close button by
	// clicking it.
	public android.view.View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (webView != null) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					closeButton.performClick();
				}
			}
		}
	};

	public View progressSmallView = null;
	public Button retryButton;

	// Carries bridge requests as what codes: 1 shows the back button, 0 hides it, and 2 clears the
	// cache, hides the WebView and shows the error layout. The no-argument constructor binds it to
	// the looper of the thread that creates the view.
	public Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (backButton != null) {
					backButton.setVisibility(View.VISIBLE);
				}
			}
			if (msg.what == 0) {
				if (backButton != null) {
					backButton.setVisibility(View.INVISIBLE);
				}
			}
			if (msg.what == 2) {
				if (webView != null) {
					webView.clearCache(true);
					webView.setVisibility(View.GONE);
				}
				if (errorLayout != null) {
					if (errorLayout.getVisibility() != View.VISIBLE) {
						errorLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	};
	public TextView toastText;
	public View toastView;

	// A null data keeps the previous pageUrl. Every call rebuilds the whole view tree and reloads
	// the page. isLandscape, the views and the encrypted parameters are set here before any bridge
	// or listener reads them.
	@SuppressLint("NewApi")
	@Override
	public void update(Object data) {
		if (data != null) {
			pageUrl = (String) data;
		}
		publicParameters = UserInfoHolder.getInfoBuilder().buildPublicParameter();
		PublicParamCipher cipher = new PublicParamCipher();
		try {
			cipher.cipher.init(Cipher.ENCRYPT_MODE, cipher.key);
			byte[] cipherText = cipher.cipher.doFinal(publicParameters.getBytes("UTF-8"));
			// Base64.DEFAULT wraps its output into lines, so the loop strips \n and \r to leave
			// one unbroken string.
			String base64 = new String(
					Base64.encode(cipherText, Base64.DEFAULT));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < base64.length(); i++) {
				char c = base64.charAt(i);
				if (c == '\n' || c == '\r') {
					continue;
				} else {
					sb.append(base64.subSequence(i, i + 1));
				}
			}
			String encrypted = new String(sb);
			publicParameters = encrypted;
		} catch (Exception e) {
			// On any encryption failure the bridge hands out "" rather than the plain parameters.
			publicParameters = "";
			e.printStackTrace();
		}
		// The landscape layout is used only when the SDK is landscape and Config.level is 1; any
		// other case gets the portrait layout.
		if (GameSdk.getInstance().isLandscape() && Config.level == 1) {
			container = (ViewGroup) View.inflate(context, SdkHelper
					.getLayoutIdentifier(context, "bd_floatview_landscape_h5"),
					null);
			isLandscape = true;
		} else {
			container = (ViewGroup) View.inflate(context,
					SdkHelper.getLayoutIdentifier(context, "bd_floatview_h5"),
					null);
			isLandscape = false;
		}

		// Moves the header when the soft keyboard shows or hides
		container.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					// The first call only records the height. A drop of more than 200 px moves the
					// header to the keyboard margin, but only if the new height is under 600 in
					// landscape or 1000 in portrait. A rise of more than 200 px restores the
					// normal margin. Smaller changes leave the baseline alone, so 1800 → 1700 →
					// 1550 triggers on the second step (a 250 px drop).
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						container.getWindowVisibleDisplayFrame(r);
						int newHeight = r.height();
						if (lastKeyboardHeight == 0) {
							lastKeyboardHeight = newHeight;
						} else {
							if (lastKeyboardHeight == newHeight) {
								return;
							}
							// The baseline is updated even when the height limit blocks the margin
							// change: in portrait, 1800 → 1200 moves nothing but makes 1200 the
							// new baseline.
							if (lastKeyboardHeight - newHeight > 200) {
								if (isLandscape && newHeight < 600
										|| !isLandscape && newHeight < 1000) {
									try {
										LinearLayout header = (LinearLayout) container
												.findViewById(SdkHelper
														.resolveResourceId(
																context,
																"bd_layout_prefecture_header",
																"id"));
										LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header
												.getLayoutParams();

										params.topMargin = (int) (isLandscape ? context
												.getResources()
												.getDimension(
														SdkHelper
																.resolveResourceId(
																		context,
																		"bd_op_land_margin_keyboard_top",
																		"dimen"))
												: context
														.getResources()
														.getDimension(
																SdkHelper
																		.resolveResourceId(
																				context,
																				"bd_op_portrait_keyboard_top",
																				"dimen")));
										header.setLayoutParams(params);
									} catch (Resources.NotFoundException e) {
										e.printStackTrace();
									}
								}
								lastKeyboardHeight = newHeight;
								return;
							} else if (newHeight - lastKeyboardHeight > 200) {
								try {
									LinearLayout header = (LinearLayout) container
											.findViewById(SdkHelper
													.resolveResourceId(
															context,
															"bd_layout_prefecture_header",
															"id"));
									LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header
											.getLayoutParams();
									params.topMargin = (int) (isLandscape ? context
											.getResources()
											.getDimension(
													SdkHelper
															.resolveResourceId(
																	context,
																	"bd_op_land_margin_top",
																	"dimen"))
											: context
													.getResources()
													.getDimension(
															SdkHelper
																	.resolveResourceId(
																			context,
																			"bd_op_portrait_top",
																			"dimen")));
									header.setLayoutParams(params);
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
								lastKeyboardHeight = newHeight;
								return;
							}
						}
					}
				});
		headerLayout = (LinearLayout) container.findViewById(SdkHelper
				.getViewIdentifier(context, "bd_layout_prefecture_header"));
		titleView = (TextView) headerLayout.findViewById(SdkHelper
				.getViewIdentifier(context, "bd_tv_title"));
		titleView.setText(context.getString(SdkHelper.getStringId(context,
				"bd_float_view_title")));
		closeButton = (ImageView) headerLayout.findViewById(SdkHelper
				.getViewIdentifier(context, "bd_web_iv_close"));
		closeButton.setOnClickListener(closeListener);
		backButton = (ImageView) headerLayout.findViewById(SdkHelper
				.getViewIdentifier(context, "bd_iv_web_back"));
		backButton.setOnClickListener(backListener);

		progressView = container.findViewById(SdkHelper.getViewIdentifier(
				context, "float_web_view_loading"));

		progressSmallView = inflater.inflate(SdkHelper.getLayoutIdentifier(
				context, "bd_common_progress_small"), null);
		progressTitle = (TextView) progressSmallView.findViewById(SdkHelper
				.getViewIdentifier(context, "tv_progress_small_title"));

		ScrollView scrollView = (ScrollView) container.findViewById(SdkHelper
				.getViewIdentifier(context, "bd_scrollview"));
		toastView = inflater.inflate(SdkHelper.getLayoutIdentifier(context,
				"bd_floatview_custom_toast"), null);
		toastText = (TextView) toastView.findViewById(SdkHelper
				.getViewIdentifier(context, "textView"));
		errorLayout = container
				.findViewById(SdkHelper.getViewIdentifier(context,
						"bd_layout_net_error"));
		retryButton = (Button) container.findViewById(SdkHelper
				.getViewIdentifier(context, "bd_btn_retry"));
		// Hides the error layout and reloads the failed URL. The WebView stays hidden until
		// progress reaches 100 with the flag now cleared.
		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				netErrorShown = false;
				if (errorUrl != null) {
					webView.loadUrl(errorUrl);
				}
			}
		});
		webView = (WebView) container.findViewById(SdkHelper
				.getViewIdentifier(context, "float_web_view"));
		
		// JavaScript is needed by the bridge, and a text zoom fixed at 100 keeps the system font
		// size from scaling the page.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setTextZoom(100);
		String ua = settings.getUserAgentString();
		ua = new StringBuffer(ua).append(" BaiduMgame/1.0.1").toString();
		settings.setUserAgentString(ua);
		ua = settings.getUserAgentString();

		JsBridge bridge = new JsBridge();
		// A JavaScript interface becomes visible to pages only on the next load, so it is
		// registered before loadUrl.
		webView.addJavascriptInterface(bridge, "BaiduMobileGameJsBridge");

		webView.setDownloadListener(new DownloadStarter());
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		// The Referer header is the page's own URL, and "Gray: 1" is added only in gray mode.
		// shownUrl is seeded before the load so that bridge checks have a page to compare from the
		// start.
		if (!TextUtils.isEmpty(pageUrl)) {
			try {
				HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();
				additionalHttpHeaders.put("Referer", pageUrl);
				if (AppState.AppStateHolder.instance.grayMode) {
					additionalHttpHeaders.put("Gray", "1");
				}
				shownUrl = pageUrl;
				webView.loadUrl(pageUrl, additionalHttpHeaders);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Installed after loadUrl is called. Progress above 85 hides the loading view, and 100
		// reveals the WebView unless a net error was reported.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress > 85) {
					if (progressView != null) {
						if (progressView.getVisibility() != View.GONE) {
							progressView.setVisibility(View.GONE);
						}
					}
				}
				if (newProgress == 100) {
					if (webView != null && webView.getVisibility() != View.VISIBLE) {
						// 走到这里之前要保证不走onReceivedError
						if (!netErrorShown) {
							webView.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			// A page title replaces the default header text and any text set by the bridge's
			// setTitle; whichever arrives last is shown.
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (title != null) {
					titleView.setText(title);
				}
			}
		});
		webView.setWebViewClient(new FloatWebClient(this));
	}

	@Override
	public void bind(EventType eventType, Object param) {

	}

	@Override
	public void recycle() {
		if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
			if (webView.getUrl().contains("certification")) {
			}
		}
	}
}
