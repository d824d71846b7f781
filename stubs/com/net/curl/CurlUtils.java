// Stand-in for the native curl wrapper (com.net.curl, libcurl JNI) that no registry serves.
// It fetches the URL with the JDK's HttpURLConnection and returns the response headers and body.
package com.net.curl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class CurlUtils {

    public String curl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            StringBuilder sb = new StringBuilder();
            sb.append("HTTP ").append(code).append(' ').append(connection.getResponseMessage()).append('\n');
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    sb.append(header.getKey()).append(": ").append(String.join(", ", header.getValue())).append('\n');
                }
            }
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reading stops once 64 KiB or more is buffered, so a longer body comes back cut
                // short, which libcurl itself does not do.
                while ((n = in.read(buf)) > 0 && out.size() < 64 * 1024) {
                    out.write(buf, 0, n);
                }
                in.close();
                sb.append('\n').append(out.toString("UTF-8"));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
