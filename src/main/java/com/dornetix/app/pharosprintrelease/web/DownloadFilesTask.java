package com.dornetix.app.pharosprintrelease.web;

import android.os.AsyncTask;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * AsyncTask that uses an Http connection to test whether the server is up.
 * Keeps polling until the server is up (and ready) or until
 * 1 min (60 times) before it loads the url in the webViewer.
 */
public class DownloadFilesTask extends AsyncTask<String, String, String> {
    final WebView mWebView;
    final Map<String, String> headers;

    /**
     * Constructor for initializing the objects
     * @param webView
     * @param headers
     */
    public DownloadFilesTask(final WebView webView, final Map<String, String> headers) {
        mWebView = webView;
        this.headers = headers;
    }

    /**
     * Polls the server on a background thread
     * @param urls the url something like "http://localhost:8080/ip/" 
     * @return the url once the server answered, or an empty string
     */
    @Override
    protected String doInBackground(String... urls) {
        //return empty if no url was given
        if (urls.length == 0 || "".equals(urls[0])) return "";
        // An empty result tells onPostExecute to show the failure page instead of loading the url.
        String lastUrl = "";
        final String curUrl = urls[0];
        Integer count = 0;
        URL url = null;
        HttpURLConnection urlConnection;
        try {
            url = new URL(curUrl);
        } catch (MalformedURLException e) {
            // count is still 0 here, so the page shows "[0]" followed by the exception message.
            String processUpdates = "[" + count + "]" + e.getLocalizedMessage();
            //All data passed to publishProgress will come through to onProgressUpdate(Progress...)
            publishProgress(processUpdates);
            return lastUrl;
        }
        // run 60 times or until the page loaded
        while ("".equals(lastUrl) && count < 60) {
            count++;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                int resp = urlConnection.getResponseCode();
                // Any status other than 0 counts as up, including error codes such as 500. An
                // unreachable host throws instead.
                if (resp != 0) {
                    lastUrl = curUrl;
                    break;
                }
            } catch (IOException e) { }
            try {
                //Wait for the next attempt to poll the server.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // We were interrupted, so don't attempt to continue polling.
                lastUrl = curUrl;
                // lastUrl was set just above, so an interrupted task still loads the page rather
                // than the failure screen.
                break;
            }
        }
        return lastUrl;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Show progress "Running iteration..."
        String pageData = "<html><head><body> Running iteration:" + progress[0] + " ...</body></html>";
        // AsyncTask runs this on the UI thread, which is why the WebView can be touched here.
        mWebView.loadData(pageData, "text/html", "utf-8");
    }

    @Override
    protected void onPostExecute(String url) {
        // Headers are only sent with this final load; progress and failure pages use loadData.
        if (url != "") mWebView.loadUrl(url, headers);
        else {
          String pageData = "<html><head><body> FAILED...</body></html>";
          mWebView.loadData(pageData, "text/html", "utf-8");
        }
    }
}
