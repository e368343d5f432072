/*
 * Downloads a URL with a plain HTTP GET and returns the whole body decoded as UTF-8;
 * ConsultEditActivity parses it as JSON.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlFetcher {
    /**
     * GETs the url and returns its body as UTF-8 text. Blocks: call it off the main thread.
     */
    public static String fetch(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Both timeouts are 15000 ms, so a stalled server makes fetch throw instead of hanging the
        // calling thread.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        // getInputStream throws IOException for an error status; the stream is closed and the
        // connection released in either case.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
