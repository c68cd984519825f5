/*
 * Reads a whole response stream into memory and turns it into a JSONObject, decrypting it with AES
 * first when isEnc is set. Every failure, whether in reading, decryption or parsing, is swallowed
 * and returned as null, so callers must check the result. The executor is a static field, so it is
 * created once when the class loads.
 */
package account.upgrade;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import platform.util.MessageUtil;
import app.res.SdkHelper;

public class ResponseParser {
    public static ExecutorService executor = MessageUtil.createExecutor();

    public static JSONObject parseJson(InputStream inputStream, boolean isEnc) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Copies the stream in 128-byte chunks until read returns -1, then closes it after the
            // last chunk.
            byte[] buffer = new byte[128];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                stream.write(buffer, 0, read);
            }
            inputStream.close();
            String json = null;
            // Plain bodies are decoded straight from UTF-8.
            if (!isEnc) {
                json = new String(stream.toByteArray(), "utf-8");
            } else {
                // a failed decryption leaves json null, so the parse below fails and null is returned
                try {
                    byte[] bs = SdkHelper.aesDecrypt("PLACEHOLDER_KEY0", "PLACEHOLDER_KEY0", stream.toByteArray());
                    json = new String(bs, "utf-8");
                } catch (Exception e) {
                }
            }
            return new JSONObject(json);
        } catch (FileNotFoundException e) {
        } catch (IOException | JSONException e) {
        } catch (Exception e) {
        }
        return null;
    }
}
