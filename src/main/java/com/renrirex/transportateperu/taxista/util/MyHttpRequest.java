/*
 * Sends a form-encoded request to one fixed URL on an AsyncTask and reports the outcome through
 * the two abstract callbacks that subclasses implement. setParams swaps the whole Bundle.
 * sendRequest encodes it when called, so a setParams call made after a send has started doesn't
 * change that send. The background step stores the HTTP code in a ResponseWork and reads the body.
 * onPostExecute then calls onResponseSuccess for a non-null body with a 2xx code, and
 * onResponseFailed in every other case.
 */
package com.renrirex.transportateperu.taxista.util;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the params form-encoded off the main thread and answers on the main thread. One instance
 * can be sent again and again, each send with the params set last.
 */
public abstract class MyHttpRequest {

    public enum HttpRequestType {
        POST
    }

    /**
     * The outcome of one send: the HTTP code, or -1 when no answer came.
     */
    public static class ResponseWork {
        public int code = -1;
    }

    String URL_REQUEST;
    HttpRequestType TYPE;
    Bundle PARAMS = new Bundle();

    public MyHttpRequest(String url, HttpRequestType type) {
        URL_REQUEST = url;
        TYPE = type;
    }

    public void setParams(Bundle params) {
        PARAMS = params;
    }

    public abstract void onResponseSuccess(String responsebody, ResponseWork responsework);

    public abstract void onResponseFailed(ResponseWork responsework);

    public void sendRequest() {
        // Encoding happens on the calling thread before the task starts, which fixes the body for
        // this send.
        final String body = encode(PARAMS);
        new AsyncTask<Void, Integer, String>() {
            // Each send has its own ResponseWork, so sends that overlap never share a code.
            ResponseWork RW = new ResponseWork();

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(URL_REQUEST).openConnection();
                    con.setRequestMethod(TYPE.toString());
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream os = con.getOutputStream();
                    os.write(body.getBytes("UTF-8"));
                    os.close();
                    RW.code = con.getResponseCode();
                    // Codes of 400 and above read the error stream, which can be null, hence the
                    // null check in the loop below.
                    InputStream is = RW.code < 400 ? con.getInputStream() : con.getErrorStream();
                    ByteArrayOutputStream BAOS = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // Reads 4096-byte chunks until read reports the end. A null stream leaves the
                    // body empty rather than null.
                    for (int n; is != null && (n = is.read(buf)) > 0; ) BAOS.write(buf, 0, n);
                    con.disconnect();
                    return BAOS.toString("UTF-8");
                } catch (Exception e) {
                    Log.e("MyHttpRequest", URL_REQUEST + ">" + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String responsebody) {
                // A 404 with an error page still fails, with code 404. A 200 with an empty body
                // succeeds with "".
                if (responsebody != null && RW.code >= 200 && RW.code < 300) {
                    onResponseSuccess(responsebody, RW);
                } else {
                    onResponseFailed(RW);
                }
            }
        }.execute();
    }

    /**
     * Joins the Bundle's string values as key=value pairs in keySet order, URL-encoded as UTF-8:
     * keys idCliente "7" and calificacion "3.5" give "idCliente=7&calificacion=3.5". A null or
     * non-string value becomes an empty value, and spaces become '+'.
     */
    static String encode(Bundle B) {
        StringBuilder SB = new StringBuilder();
        try {
            for (String key : B.keySet()) {
                if (SB.length() > 0) SB.append('&');
                String value = B.getString(key);
                SB.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            Log.e("MyHttpRequest", ">" + e.getMessage());
        }
        return SB.toString();
    }
}
