/*
 * Sends one blocking HTTP request per call and turns the response body into a JSONObject. encode
 * builds the form string from the pairs. makeHttpRequest either appends that string to the URL for
 * GET or writes it as the request body for POST, then reads the whole response into memory and
 * parses it. Callers must run it off the UI thread, as the AsyncTasks in this app do.
 */
package com.norrorix.lapoglobalkottarakkara.classes;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Calls the web service and parses its JSON answer. GET adds the params to the URL's query; POST keeps
 * the URL's own query and sends the params form-encoded in the body. Answers null when the request or
 * the parse fails.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            String form = encode(params);
            boolean post = "POST".equals(method);
            // For example, "a.php?id=3" with the pair x="1 2" becomes "a.php?id=3&x=1+2". A URL
            // that ends in ? or & gets no extra separator, and one with no ? gets one added. An
            // empty form leaves the URL untouched, which lets callers that build the whole query
            // themselves pass an empty list.
            if (!post && form.length() > 0) {
                url += url.indexOf('?') < 0 ? "?" + form
                        : (url.endsWith("?") || url.endsWith("&") ? "" : "&") + form;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws for HTTP error statuses such as 404 or 500, which sends those
            // responses to the catch and makes the method return null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            conn.disconnect();
            // A body that is not a JSON object, such as a JSON array or an HTML error page, makes
            // the constructor throw, which also yields null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("JSONParser", "Error on " + url + ": " + e);
            return null;
        }
    }

    private static String encode(List<NameValuePair> params) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as an empty value, for example "name=", rather than being
                // dropped; names and values are encoded as UTF-8 with spaces becoming +.
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }
}
