/*
 * Runs an HTTP GET in the background against the address passed to the constructor and joins the
 * response body into one string, then parses it as JSON on the post-execute step. The listener's
 * onSucess is called only when the JSON field "data" equals 0. A failed connection or a non-200
 * status yields an empty string, which fails JSON parsing, so the listener is not called.
 */
package com.cymero.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WebService extends AsyncTask {
    private final String TAG = "WebServer";
    private String urlServer;
    private PurchaseRequestListner listner;
    /**
     * Read once, at class load, from the system property webservice.url, or the built-in default
     * when that property is unset.
     */
    public static String url = System.getProperty("webservice.url", "http://203.0.113.10:3001");

    public interface PurchaseRequestListner {
        public void onSucess();
    }

    public WebService(String urlServer, PurchaseRequestListner listner) {
        this.urlServer = urlServer;
        this.listner = listner;
    }

    protected String fetchContent(String... params) {
        InputStream in;
        BufferedReader reader;
        String line;
        HttpURLConnection urlConnection;
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(this.urlServer);
            urlConnection = (HttpURLConnection) url.openConnection();
            // The values are in milliseconds: reads may wait up to 150 seconds, connecting up to
            // 15 seconds.
            urlConnection.setReadTimeout(150000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            // Any status other than 200 leaves the result empty.
            if(urlConnection.getResponseCode() == 200){
                in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so lines are joined with no separator.
                    result.append(line);
                }
            }
        } catch (IOException e) {
            // Returns whatever was read before the error, which may be partial.
            Log.d(TAG, "Error connect to server");
        }
        return result.toString();
    }

    protected void handleResponse(String result){
        try {
            JSONObject responce = new JSONObject(result);
            // getInt throws when "data" is missing or not numeric, and the catch then skips the
            // listener.
            if(responce.getInt("data") == 0){
                listner.onSucess();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] urlServer) {
        // execute() is called without arguments on this raw AsyncTask, so urlServer is an Object[]
        // that can't be cast to String[]; fetchContent reads the url from the field anyway.
        return fetchContent();
    }

    @Override
    protected void onPostExecute(Object s) {
        // The cast holds because doInBackground always returns fetchContent's String.
        handleResponse((String) s);
    }
}
