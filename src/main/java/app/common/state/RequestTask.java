/*
 * A Runnable that calls execute on the given client with one request and its callback.
 * RequestClient.send queues it on threadPool.
 */
package app.common.state;

import com.baidu.platformsdk.ICallback;

public class RequestTask implements Runnable {
	public final ApiRequest request;
	public final ICallback callback;
	public final RequestClient client;

	public RequestTask(RequestClient client, ApiRequest request, ICallback callback) {
		this.client = client;
		this.request = request;
		this.callback = callback;
	}

    @Override
	public void run() {
		client.execute(request, callback);
	}
}
