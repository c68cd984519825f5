/*
 * Runs ApiRequest objects as blocking HTTP POSTs. send must be called on the UI thread. It wraps
 * the callback in a CallbackDispatcher and queues a RequestTask on threadPool, which then calls
 * execute on a worker thread. For mode-4 requests with enabled endpoints, send first runs, on
 * submitPool, a handshake with retries and then a blocking login-config request. The real request
 * is queued only if both succeed. The cancelled flag is checked inside execute, which is off the
 * UI thread.
 */
package app.common.state;

import app.account.auth.CallbackDispatcher;
import account.upgrade.LoginSessionManager;
import app.account.login.LoginConfigRequest;
import app.net.request.Cancelable;
import platform.util.MessageUtil;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.baidu.platformsdk.ICallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestClient implements Cancelable {
	/**
	 * A cached pool that creates threads as needed, so the number of concurrent requests is not
	 * capped here.
	 */
	public static ExecutorService threadPool = Executors.newCachedThreadPool();
	public static ExecutorService submitPool = MessageUtil.createExecutor();
	public boolean cancelled = false;
	public static ICallback emptyCallback = new ICallback() {
        @Override
        public void onCallback(int code, String msg, Object bean) {
        }
	};

	/**
	 * Runs a LoginConfigRequest (mode 4, act 0) synchronously through execute with no callback, so
	 * it must run off the UI thread. It returns true only for result code 0. Any other code goes
	 * to the callback along with the request's message.
	 */
	public static <T> boolean sendBlocking(final Context context, final ICallback<T> callback) {
		boolean success = false;
		ApiRequest request = null;
        RequestClient client;
        synchronized (RequestClient.class) {
            client = new RequestClient();
        }
        request = new LoginConfigRequest(context, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
        request.setMode(4);
        request.act = 0;
        client.execute(request, null);
        if (request.resultCode != 0) {
            callback.onCallback(request.resultCode, request.resultMessage, null);
        } else {
            success = true;
        }
		return success;
	}

	
	public <T> void send(final ApiRequest<T> request, final ICallback<T> callback) {
        // send runs only on the main looper; any other thread gets a RuntimeException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("This thread(non_ui) forbids invoke.");
        }

        // only mode 4 requests wait for the session checks
        boolean checkSession = false;
        boolean isEnabled = AccountManager.ApiEndpoints.instance.isEnabled();
        if (request.mode == 4) {
            checkSession = isEnabled;
        }

        if (checkSession) {
            submitPool.submit(new Runnable() {
                @Override
                public void run() {
                    CallbackDispatcher streamCallback;
                    // isEnabled is checked again on the pool thread. If it has turned false, the
                    // request is queued without a handshake. If either step fails, the callback
                    // has already received the error and the request is never sent.
                    if (AccountManager.ApiEndpoints.instance.isEnabled()) {
                        if (RequestClient.requestWithRetry(request.context, callback)) {
                            if (!RequestClient.sendBlocking(request.context, callback)) {
                                return;
                            }
                        } else {
                            return;
                        }
                    }

                    streamCallback = new CallbackDispatcher<T>(callback);
                    try {
                        threadPool.submit(new RequestTask(RequestClient.this, request, streamCallback));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }

		CallbackDispatcher streamCallback = new CallbackDispatcher<T>(callback);
		try {
            threadPool.submit(new RequestTask(this, request, streamCallback));
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Returns false with no callback when appId is null or empty. Each handshake that fails with
	 * sessionReady true counts one retry. After the fourth failed attempt (requestTimes reaches
	 * 4), the error is reported and false is returned. A failure with sessionReady false ends the
	 * loop at once.
	 */
	public static <T> boolean requestWithRetry(Context context, ICallback<T> callback) {
		String appId = AccountManager.ApiEndpoints.instance.appId;
		boolean flag = (appId == null || appId.length() <= 0);
		if (flag) {
			return false;
		} else {
			int requestTimes = 0;
			flag = true;
			boolean redirectHandled = false;

			while (flag && requestTimes <= 3) {
				HandshakeRequest request = null;
                RequestClient client;
                synchronized (RequestClient.class) {
                    client = new RequestClient();
                }
                request = new HandshakeRequest(context, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
                request.setMode(0);
                request.act = 1;
                request.redirectHandled = redirectHandled;
                client.execute(request, null);
				// The request's redirectHandled value is passed into the next attempt, so a
				// redirect seen on one try is known on the retry.
				redirectHandled = request.redirectHandled;

				if (request.resultCode != 0) {
					flag = request.sessionReady;
					if (!flag) {
						callback.onCallback(request.resultCode, request.resultMessage, null);
						return false;
					}

					requestTimes += 1;
					if (requestTimes > 3) {
						callback.onCallback(request.resultCode, request.resultMessage, null);
						return false;
					}
				} else {
					//success
					flag = false;
				}
			}

			return true;
		}
	}

	/**
	 * Must run off the main looper. The connection is disconnected in finally on every path,
	 * including early returns.
	 */
	public <T> void execute(final ApiRequest<T> apiRequest, final ICallback<T> callback) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("This thread(ui) forbids invoke.");
        }

        HttpURLConnection connection = null;
		apiRequest.callback = callback;
		
		String info = "REQUEST URL: " + apiRequest.getFullUrl() + "  REQUEST ACT: " + apiRequest.act + " START";

		/**
		 *网络可用性检查
		 */
		if (! MessageUtil.isNetworkAvailable(apiRequest.context)) {
			String detail = "REQUEST ACT: " + apiRequest.act + " Network Not Avaliable";
			Log.d("BaiduPlatformSDK", detail);
			apiRequest.setError(-1, apiRequest.getNetworkErrorMessage());
			apiRequest.deliver(callback);
			return;
		}
		
		try {
			connection = MessageUtil.createConnection(apiRequest.context, new URL(apiRequest.getFullUrl()));
			connection.setRequestMethod("POST");

			byte[] post = apiRequest.getBody();
			if (post == null) {
				// 0x80000000 is Integer.MIN_VALUE. It marks a missing body here and an unexpected
				// exception below.
				apiRequest.setError(0x80000000, apiRequest.getErrorMessage());
				apiRequest.deliver(callback);
				return;
			}
			
			apiRequest.prepareConnection(connection);
			
			// When cancelled before the body is written, execute returns without calling deliver,
			// so the callback never hears back.
			if (this.cancelled) {
				Log.d("BaiduPlatformSDK", "request cancel");
				return;
			}

			OutputStream out = new BufferedOutputStream(connection.getOutputStream());
			out.write(post);
			out.flush();
			out.close();
			
			int code = connection.getResponseCode();
			
			// Only 2xx answers are read, in 512-byte chunks, until the stream ends. Other codes
			// are delivered as a -1 network error.
			if (code >= 200 && code < 300) {
				byte body[] = null;
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				InputStream inStream = connection.getInputStream();
				int count = 0;
				while ((count = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, count);
				}
				
				body = outStream.toByteArray();
				outStream.flush();
				outStream.close();

				// A cancel that arrives while the response is being read discards the body, and
				// nothing is delivered.
				if (this.cancelled) {
					Log.d("BaiduPlatformSDK", "request cancel");
					return;
				}

				apiRequest.setResponse(body);
				
				// deliver unless the request already handled the response itself
				if (! apiRequest.handled) {
					apiRequest.deliver(callback);
				}
			} else {
				info = "REQUEST ACT: " + apiRequest.act + " HTTP ERR: " + code;
				Log.d("BaiduPlatformSDK", info);
				apiRequest.setError(-1, apiRequest.getNetworkErrorMessage());
				apiRequest.deliver(callback);
			}
		} catch (IOException e) {
			info = e.toString();
			apiRequest.setError(-1, apiRequest.getNetworkErrorMessage());
			apiRequest.deliver(callback);
			e.printStackTrace();
			// Timeouts are also reported to LoginSessionManager with the act and URL, after the
			// error has been delivered.
			if (e instanceof SocketTimeoutException) {
                LoginSessionManager.InstanceHolder.instance.reportStat(apiRequest.act, apiRequest.getFullUrl());
			}
			return;
		} catch ( Exception e) {
			info = e.toString();
			apiRequest.setError( 0x80000000, e.getMessage() );
			apiRequest.deliver(callback);
			e.printStackTrace();
			return;
		} finally {
			if (connection != null) {
                connection.disconnect();
            }
		}
	}

	@Override
	public void cancel() {
		// This only sets a flag. An open connection or a blocking read is not interrupted, and the
		// flag is seen only at the two checks in execute.
		this.cancelled = true;
	}

}
