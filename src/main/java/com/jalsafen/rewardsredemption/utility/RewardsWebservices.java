/*
 * Sends blocking HTTP requests to the reward endpoints through Apache HttpClient. Each call builds
 * a new DefaultHttpClient set to HTTP/1.1, adds the Device-Info and User-Agent headers from
 * RewardsUtility, and appends a timestamp parameter from RewardsUtility.getTimestamp(). The GET
 * helpers put parameters on the URL and the POST helpers send them as a form body. The response
 * helpers return the body text, or null on any exception; the status helpers return the HTTP
 * status code, or 0 on any exception.
 */
package com.jalsafen.rewardsredemption.utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class RewardsWebservices {

    /**
     * This method is used to fetch the JSON data from the web server.
     *
     * @param _url    URL of the webservice
     * @param _params Parameters need to Hit the webservice
     */

    public static String getResponse(String _url, String _params) {

        String _linkURL = "";
        HttpClient httpclient = null;
        try {
            // With empty params and a URL ending in "?", e.g. ".../init.json?", this gives
            // ".../init.json?timestamp=T"; with empty params and no trailing "?" (GEO_LOCATION) it
            // gives ".../geo.json?timestamp=T"; with params "a=1" it gives "a=1&timestamp=T", so a
            // non-empty params string must carry its own "?" when the URL lacks one. A null params
            // or empty URL throws here, so the method returns null.
            _params = (_params.equals("")) ? (((_url.substring(_url.length() - 1)).equals("?")) ? "timestamp=" + RewardsUtility.getTimestamp() : "?timestamp=" + RewardsUtility.getTimestamp()) : _params + "&timestamp=" + RewardsUtility.getTimestamp();
            _linkURL = _url + _params;
            HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpGet httpGet = new HttpGet(_linkURL);
            httpGet.setHeader("Device-Info", RewardsUtility.DEVICE_INFO);
            httpGet.setHeader("User-Agent", RewardsUtility.DEVICE_UA);
            HttpResponse httpResponse = httpclient.execute(httpGet);
            // Reads the body line by line and appends the platform line separator after each line,
            // so the result always ends with a separator and the original line endings are
            // replaced.
            BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                stringBuffer.append(line + NL);
            }
            in.close();
            // The finally block still runs after this return, shutting down the connection manager
            // once the body has been read.
            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including network errors and malformed URLs, gives null; the HTTP
            // status is never checked, so an error page body is returned like a normal response.
            return null;
        } finally {
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * This method sends a GET request to the web server and returns the HTTP
     * status code, or 0 on failure.
     *
     * @param _url    URL of the webservice
     * @param _params Parameters need to Hit the webservice
     */

    public static int getStatus(String _url, String _params) {
        // 0 serves as the failure marker because no real HTTP response carries status 0.
        int _linkStatus = 0;
        try {
            _params = (_params.equals("")) ? (((_url.substring(_url.length() - 1)).equals("?")) ? "timestamp=" + RewardsUtility.getTimestamp() : "?timestamp=" + RewardsUtility.getTimestamp()) : _params + "&timestamp=" + RewardsUtility.getTimestamp();
            HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpGet httpGet = new HttpGet(_url + _params);
            httpGet.setHeader("Device-Info", RewardsUtility.DEVICE_INFO);
            httpGet.setHeader("User-Agent", RewardsUtility.DEVICE_UA);
            HttpResponse httpResponse = httpclient.execute(httpGet);
            // Only the status line is used and the body is not read.
            _linkStatus = httpResponse.getStatusLine().getStatusCode();
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _linkStatus;
    }

    /**
     * This method posts the form-encoded parameters to the web server and
     * returns the response body.
     *
     * @param _url    URL of the webservice
     * @param _params Parameters need to Hit the webservice
     */

    public static String postResponse(String _url, String _params) {

        HttpClient httpclient = null;
        try {
            // For POST, the timestamp goes into the body rather than the URL, so no "?" handling
            // is needed; e.g. "code=123" becomes "code=123&timestamp=T", and an empty string
            // becomes "timestamp=T".
            _params = (_params.equals("")) ? "timestamp=" + RewardsUtility.getTimestamp() : _params + "&timestamp=" + RewardsUtility.getTimestamp();
            HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(_url);
            // The body is sent as form data exactly as given, so callers must URL-encode parameter
            // values themselves.
            httpPost.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");
            httpPost.setHeader("User-Agent", RewardsUtility.DEVICE_UA);
            httpPost.setHeader("Device-Info", RewardsUtility.DEVICE_INFO);
            // Encodes the parameter string as UTF-8 bytes for the request body.
            httpPost.setEntity(new StringEntity(_params, HTTP.UTF_8));
            HttpResponse httpResponse = httpclient.execute(httpPost);
            BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                stringBuffer.append(line + NL);
            }
            in.close();
            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * This method posts the form-encoded parameters to the web server and
     * returns the HTTP status code, or 0 on failure.
     *
     * @param _url    URL of the webservice
     * @param _params Parameters need to Hit the webservice
     */

    public static int postStatus(String _url, String _params) {
        int _linkStatus = 0;
        try {
            _params = (_params.equals("")) ? "timestamp=" + RewardsUtility.getTimestamp() : _params + "&timestamp=" + RewardsUtility.getTimestamp();
            HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(_url);
            httpPost.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");
            httpPost.setHeader("User-Agent", RewardsUtility.DEVICE_UA);
            httpPost.setHeader("Device-Info", RewardsUtility.DEVICE_INFO);
            httpPost.setEntity(new StringEntity(_params, HTTP.UTF_8));
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // The status code is taken as is, so 4xx and 5xx codes are returned to the caller
            // rather than mapped to 0.
            _linkStatus = httpResponse.getStatusLine().getStatusCode();
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _linkStatus;
    }
}
