/*
 * Each call makes a new, not yet connected HttpURLConnection with the two timeouts given at
 * construction. The caller connects, reads, follows redirects and closes it.
 */
package app.image.loader;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloader for http and https images, with fixed connect and read timeouts.
 */
public class NetworkDownloader extends BaseDownloader {
	/**
	 * Uri.encode keeps these characters as they are and percent-escapes any other, such as a
	 * space. Because '%' is kept, an already escaped URL is not escaped a second time.
	 */
	private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

	public final int connectTimeout;
	public final int readTimeout;

	/**
	 * @param connectTimeout connect timeout in milliseconds
	 * @param readTimeout    read timeout in milliseconds
	 */
	public NetworkDownloader(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * Opens a connection to the URL (characters outside the allowed set are encoded). Redirects are
	 * followed by the caller, not by the connection.
	 */
	public HttpURLConnection createConnection(String url) throws IOException {
		if (url == null) {
			throw new IOException("no url to connect to");
		}
		String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
		// openConnection does not connect yet; the timeouts set below apply when the caller
		// connects and reads.
		HttpURLConnection connection = (HttpURLConnection) new URL(encodedUrl).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		connection.setInstanceFollowRedirects(false);
		return connection;
	}
}
