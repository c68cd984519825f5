/*
 * Keeps the server's list of error descriptions current. VersionCheckTask compares the version
 * announced in the handshake with the stored "cev" preference and, when they differ, synchronously
 * sends a clear-mode act 0xe request whose result goes to CevSaveCallback. writeErrorFile stores a
 * JSON object in the private file "bdp_error", which ApiRequest.getErrorMessage(int) reads by
 * error code.
 */
package app.common.state;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import account.upgrade.ResponseParser;
import app.res.SdkHelper;

/**
 * An instance is needed only to create the inner VersionCheckTask, as HandshakeRequest does with
 * loader.new.
 */
public class ErrorDescLoader extends ResponseParser {
	/**
	 * Fetches error descriptions only when version differs from the stored "cev" value. It calls
	 * execute directly, so it must run off the main thread.
	 */
	public class VersionCheckTask implements Runnable {
		/**
		 * Description version as sent by the server, compared as text with the parsed stored
		 * number.
		 */
		public String version;
		public Context context;
		
		public VersionCheckTask(Context context, String version) {
			this.version = version;
            this.context = context;
		}
		
		@Override
		public void run() {
			SharedPreferences pref =
                    this.context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
			// A missing or non-numeric value counts as 0. The comparison uses the parsed form, so
			// "007" compares as "7".
			String storedText = pref.getString("cev", "0");
			int storedVersion = 0;
			try {
				storedVersion = Integer.parseInt(storedText);
			} catch (Exception e) {
			}
			
			// A version of "0" matches when nothing is stored yet, so no request is made.
			if (this.version.equals("" + storedVersion)) {
				return;
			}

			RequestClient client = null;
			ApiRequest request = null;
			client = new RequestClient();
			
			request = new ErrorDescRequest(
					this.context, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
			request.setMode(0);
			request.act = 0xe;
			// The callback gets this task, and with it the version, once execute has the answer.
			client.execute(request, new CevSaveCallback(this));
		}
	}
	
	/**
	 * Synchronized so that concurrent writes of the file do not overlap. It replaces the previous
	 * contents and returns true only when the full write succeeds; any exception leaves false.
	 */
	public static synchronized boolean writeErrorFile(Context context, JSONObject errorDesc) {
		FileOutputStream fileOut = null;
        boolean written;

        written = false;
        try {
            // MODE_PRIVATE replaces the previous contents instead of appending.
            fileOut = context.openFileOutput("bdp_error", Context.MODE_PRIVATE);
            String json = errorDesc.toString();
            byte[] bytes = json.getBytes("utf-8");
            fileOut.write(bytes);
            fileOut.close();
            written = true;
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            // Runs on every path, so the stream is released even when the write throws.
            SdkHelper.closeQuietlyLogged(fileOut);
        }

        return written;
	}
}
