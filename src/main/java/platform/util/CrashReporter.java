/*
 * Reports uncaught exceptions from the app process and then passes them on to the previously
 * installed handler. The shared INSTANCE needs its public context and defaultHandler fields set by
 * whoever installs it. On a crash it first reinstalls the previous handler and relaxes StrictMode.
 * A report is sent only when the environment is the online domain, the app is not debuggable, the
 * channel is not 90001, and at least 8 seconds have passed since the last sent report. The report
 * packs Build fields and the stack trace into one tag and posts it synchronously through
 * MessageUtil's connection setup. In every case the exception is then recorded with StatService
 * before the process is handed off or killed.
 */
package platform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.BDPlatformSetting;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.PrefsHelper;
import app.util.StatisticsHelper;
import app.sdk.LoginStateManager;
import account.upgrade.LoginSessionManager;
import app.report.tags.PerfTag;
import app.report.tags.TagUploadRequest;
import app.common.state.AppConfig;
import app.common.state.ChannelManager;
import app.common.state.RequestClient;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Process-wide singleton; its context must be set before a crash because it is read for
	 * preferences, the upload request and StatService.
	 */
	public static CrashReporter INSTANCE = new CrashReporter();
	
	/**
	 * The handler that was in place before this one; the crash is forwarded to it at the end, and
	 * a null value makes this class kill the process itself.
	 */
	public Thread.UncaughtExceptionHandler defaultHandler;
	public Context context;
	
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Reinstalling the previous handler first means crashes on other threads while this report
		// is being sent go straight to it instead of into this method again.
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        // The crashing thread may be the main thread; permitAll lets the disk writes and network
        // call below run there without StrictMode rejecting them.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		if (AppConfig.environment == BDPlatformSetting.Domain.DOMAIN_ONLINE) {
			Context appContext = LoginStateManager.InstanceHolder.instance.context;
			boolean isDebug;
			try {
				// Debuggable builds never send a report; if the flags cannot be read the app is
				// treated as not debuggable.
				isDebug = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			} catch (Exception e) {
				isDebug = false;
			}
			if (!isDebug) {
				Context channelContext = LoginStateManager.InstanceHolder.instance.context;
				ChannelManager channelManager = new ChannelManager();
				channelManager.loadChannel(channelContext);
				String channelId = channelManager.channel;
				// An empty channel is replaced by 90001, so both an empty channel and 90001 skip
				// reporting.
				boolean isTestProduct = (TextUtils.isEmpty(channelId) ? "90001" : channelId).equals("90001");
				if (!isTestProduct) {
					Long lastCrashReport = PrefsHelper.getInstance(context).prefs.getLong("lastCrashReport", 0L);
					// skip reports that follow the previous one within 8 seconds
					boolean tooFrequent;
					if (lastCrashReport == null) {
						tooFrequent = false;
					} else if (System.currentTimeMillis() - lastCrashReport < 8000) {
						tooFrequent = true;
					} else {
						// The timestamp is written only when a report goes ahead, so the window
						// counts from the last sent report. For crashes at 0 s, 5 s and 9 s, the
						// first is sent, the second is skipped, and the third is sent because 9 -
						// 0 is at least 8. commit() is synchronous, so the value is stored before
						// the process ends.
						PrefsHelper prefsHelper = PrefsHelper.getInstance(context);
						long now = System.currentTimeMillis();
						SharedPreferences.Editor editor = prefsHelper.prefs.edit();
						editor.putLong("lastCrashReport", now);
						editor.commit();
						tooFrequent = false;
					}
					
					if (!tooFrequent) {
						ArrayList<PerfTag> tags = new ArrayList<PerfTag>();
			
						PerfTag crashTag = new PerfTag(54);
						JSONObject json = new JSONObject();
						
						// Collects every declared field of Build by reflection as "name=value"
						// lines; a field that fails to read is logged and skipped.
						Field[] fields = Build.class.getDeclaredFields();
						StringBuffer sb = new StringBuffer();
						for (Field field : fields) {
							try {
								field.setAccessible(true);
								sb.append(field.getName());
								sb.append("=");
								sb.append(field.get(null).toString());
								sb.append("\n");
								Log.d("BaiduPlatformSDK", field.getName() + " : " + field.get(null));
							} catch (Exception e) {
								Log.d("BaiduPlatformSDK", "an error occured when collect crash info");
							}
						}
						
						StringWriter writer = new StringWriter();
						PrintWriter printWriter = new PrintWriter(writer);
						// The top-level trace is followed by each cause's own trace, walking
						// getCause() until it is null.
						ex.printStackTrace(printWriter);
						Throwable cause = ex.getCause();
						while (cause != null) {
							cause.printStackTrace(printWriter);
							cause = cause.getCause();
						}
						printWriter.close();
						String result = writer.toString();
						// Caps the text sent as Log: a trace longer than 10000 characters is cut
						// to its first 9999.
						if (result != null && result.length() > 10000) {
							result = result.substring(0, 9999);
						}
						try {
							json.put("Device", sb.toString());
							json.put("Log", result);
						} catch (JSONException e) {
							Log.d("BaiduPlatformSDK", "an error occured when put crash info into json.");
						}
						crashTag.extendJson = json;
						tags.add(crashTag);
						
						// Built and sent on the crashing thread itself, because the process is
						// handed off or killed right after this method.
						TagUploadRequest request = new TagUploadRequest(context);
						request.act = 40;
						request.setMode(0);
						request.tags = tags;
						String startMessage = "REQUEST URL: " + request.getFullUrl() + "  REQUEST ACT: " + request.act + " START";
						// Without an available network no connection is opened; the request gets
						// error -1 and deliver(null) is called.
						if (!MessageUtil.isNetworkAvailable(request.context)) {
							Log.d("BaiduPlatformSDK", "REQUEST ACT: " + request.act + " Network Not Avaliable");
							request.setError(-1, request.getNetworkErrorMessage());
							request.deliver(null);
						} else {
							HttpURLConnection connection = null;
							try {
								connection = MessageUtil.createConnection(request.context, new URL(request.getFullUrl()));
								connection.setRequestMethod("POST");
								byte[] body = request.getBody();
								// A request that cannot build its body fails with
								// Integer.MIN_VALUE before anything is written to the connection.
								if (body == null) {
									request.setError(Integer.MIN_VALUE, request.getErrorMessage());
									request.deliver(null);
								} else {
									request.prepareConnection(connection);
									OutputStream out = new BufferedOutputStream(connection.getOutputStream());
									out.write(body);
									out.flush();
									out.close();
									int responseCode = connection.getResponseCode();
									// Only 2xx responses are read, in 512-byte chunks, into
									// setResponse; any other status is logged and marked as
									// network error -1.
									if (responseCode >= 200 && responseCode < 300) {
										ByteArrayOutputStream bytes = new ByteArrayOutputStream();
										byte[] buffer = new byte[512];
										InputStream in = connection.getInputStream();
										int read;
										while ((read = in.read(buffer)) != -1) {
											bytes.write(buffer, 0, read);
										}
										byte[] data = bytes.toByteArray();
										bytes.flush();
										bytes.close();
										request.setResponse(data);
									} else {
										Log.d("BaiduPlatformSDK", "REQUEST ACT: " + request.act + " HTTP ERR: " + responseCode);
										request.setError(-1, request.getNetworkErrorMessage());
									}
								}
							} catch (IOException e) {
								e.toString();
								request.setError(-1, request.getNetworkErrorMessage());
								request.deliver(null);
								e.printStackTrace();
								// A socket timeout is also reported separately with the act and
								// URL, on top of the error set above.
								if (e instanceof SocketTimeoutException) {
									LoginSessionManager.InstanceHolder.instance.reportStat(request.act, request.getFullUrl());
								}
							} catch (Exception e) {
								e.toString();
								request.setError(Integer.MIN_VALUE, e.getMessage());
								request.deliver(null);
								e.printStackTrace();
							} finally {
								// The connection is released on success and on every failure path.
								if (connection != null) {
									connection.disconnect();
								}
							}
						}
					}
				}
			}
		}
		
		// Runs whether the upload was sent, filtered out or failed, so the statistics service sees
		// every crash.
		StatService.recordException(StatisticsHelper.getInstance(context).context, ex);
		
		//交给系统处理
		if(defaultHandler != null) {
	        defaultHandler.uncaughtException(thread,ex);
			
	    }else{
	        
	        android.os.Process.killProcess(android.os.Process.myPid());
	        System.exit(1);
	    }
	}
}
