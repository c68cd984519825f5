/*
 * Turns an image URI into an InputStream according to its scheme. HTTP and HTTPS go through the
 * subclass's connections and follow redirects, file URIs open a buffered local file, and any other
 * URI gives null. Scheme matching ignores case.
 */
package app.image.loader;

import app.res.SdkHelper;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

public abstract class BaseDownloader {
    
    public enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), UNKNOWN("");
        
        /**
         * Prefix matched against URIs; UNKNOWN ends up as just "://" because its scheme is empty.
         */
        public String prefix;
        
        private Scheme(String scheme) {
            prefix = scheme+"://";
        }
        
        public String wrap(String uri) {
            return prefix + uri;
        }
        
    }

    private Scheme getScheme(String uri) {
        if(uri != null){
            for(Scheme scheme : Scheme.values()) {
                if(uri.toLowerCase(Locale.US).startsWith(scheme.prefix)){
                    return scheme;
                }
            }
        }
        return Scheme.UNKNOWN;
    }
    
    public InputStream getStream(String url) throws IOException {
        switch (getScheme(url)) {
            case HTTP:
            case HTTPS: {
                // Network schemes need this object to be a NetworkDownloader, which supplies the
                // connections; any other subclass fails this cast.
                NetworkDownloader networkDownloader = (NetworkDownloader) this;
                HttpURLConnection connection = networkDownloader.createConnection(url);
                int responseCode = connection.getResponseCode();
                // follow at most 5 redirects
                for (int redirectCount = 0; responseCode / 100 == 3 && redirectCount < 5; redirectCount++) {
                    // Any 3xx status counts as a redirect. Each hop disconnects before opening the
                    // Location target, and after five hops a remaining 3xx response is read as it
                    // is.
                    String location = connection.getHeaderField("Location");
                    connection.disconnect();
                    connection = networkDownloader.createConnection(location);
                    responseCode = connection.getResponseCode();
                }
                try {
                    return connection.getInputStream();
                } catch (IOException e) {
                    // read the error response (null when it has no body) to its end before rethrowing
                    InputStream errorStream = connection.getErrorStream();
                    byte[] buffer = new byte[32*1024];
                    try {
                        while (errorStream != null && errorStream.read(buffer, 0, 32*1024) != -1) {}
                    } catch (IOException readError) {
                        readError.printStackTrace();
                    } finally {
                        SdkHelper.closeQuietlyLogged(errorStream);
                    }
                    throw e;
                }
            }
            case FILE:
                if (!url.toLowerCase(Locale.US).startsWith(Scheme.FILE.prefix)) {
                    throw new IllegalArgumentException("\u6ca1\u6709\u548curi\u5339\u914d\u7684scheme");
                }
                String filePath = url.substring(Scheme.FILE.prefix.length());
                return new BufferedInputStream(new FileInputStream(filePath),32*1024);
        }
        // An UNKNOWN URI falls through to null rather than throwing.
        return null;
    }

}
