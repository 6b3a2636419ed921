/*
 * Sends signed HTTP requests and returns the response body as text. getEncodedParams appends an
 * encoded timestamp to the parameters, signs the result with HMAC-SHA256 using a key from the
 * native library, and joins parameters, hex signature and timestamp with a marker. The POST and
 * GET methods split that string apart, put the signature in an Authorization header and read the
 * body line by line. A 401 status triggers a broadcast, and for a signed-in user each request adds
 * a summary to a list on the application object that is capped at 50 entries.
 */
package com.obdavel.perktv.tab.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class WebService {

    static {
        // The library is loaded once at class initialisation, and ptvStr is implemented in it; if
        // the library cannot be loaded, the class fails to initialise with UnsatisfiedLinkError.
        System.loadLibrary("perktv");
    }

    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();


    /**
     * Writes two lowercase hex digits per byte, high nibble first: 0xA3 gives "a3" and 0x0F gives
     * "0f", so a 32-byte SHA-256 digest becomes 64 characters. Masking before the shift keeps
     * negative bytes inside the table's range.
     */
    private static String asHex(byte[] buf)
    {
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i)
        {
            chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Returns a string from the native library whose first 64 characters serve as the HMAC key, so
     * it must be at least that long or substring throws.
     */
    public static native String ptvStr();

    /**
     * This field is set from the context on each request, as are the preference fields below, so
     * concurrent calls on one instance overwrite each other's values.
     */
    ApplicationUtils _perkTvAppGlobals;
    public static String getEncodedParams(String param, Context context)
    {
        /** For signing the request */

        Calendar cal = Calendar.getInstance();

        Date currentLocalTime = cal.getTime();

        // English day and month names keep the text independent of the device language, and the
        // offset comes from the device's time zone.
        DateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        String localTime=date.format(currentLocalTime);
        try {
            // URLEncoder turns spaces into "+", which is then rewritten to "%20"; commas, colons
            // and a "+" in the offset become %2C, %3A and %2B. This encoded form is what gets
            // signed and sent.
            localTime = URLEncoder.encode(localTime,"UTF-8")
                    .replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String parameters ="";

        // An empty param yields "?timestamp=..."; anything else is kept as given and gets
        // "&timestamp=...", e.g. "a=1" becomes "a=1&timestamp=...". The GET path appends this
        // string straight to the URL, so a non-empty param needs the "?" already present in param
        // or in the URL.
        if(param.equals(""))
            parameters = "?timestamp="+localTime;
        else
            parameters = param+"&timestamp="+localTime;

        String encodedParams="";

        try {



            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret = new SecretKeySpec(ptvStr ().substring(0, 64).getBytes(), mac.getAlgorithm());
            mac.init(secret);

            // getBytes uses the platform default charset. The signature covers exactly the
            // parameter string that goes into the body or query, timestamp included.
            byte[] digest = mac.doFinal(parameters.getBytes());

            // If the algorithm or key setup throws, the signature stays empty and the request is
            // still sent.
            encodedParams=asHex(digest);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Callers split on this marker and take parts 0, 1 and 2 in this order. An empty signature
        // still leaves three parts, because split drops only trailing empty strings.
        return   parameters +"|$|SEPARATOR|$|"+encodedParams+"|$|SEPARATOR|$|"+localTime;
    }


    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public WebService(){

    }

    public String getAPIResponse(Context con,String _url,String _params,boolean _charset) {

        String _response = "";
        StringBuilder sbHeader = new StringBuilder();

        // The cast is applied to con itself, not to its application context, so callers must pass
        // the ApplicationUtils instance, as OneSignalReceiver does.
        _perkTvAppGlobals=(ApplicationUtils)con;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        editor = sharedPreferences.edit();
        HttpClient httpClient = null;

        try {

            String updatedAndEncodedParams=getEncodedParams(_params,con);

            String updatedParams=updatedAndEncodedParams.split("\\|\\$\\|SEPARATOR\\|\\$\\|")[0];
            String encodedParams=updatedAndEncodedParams.split("\\|\\$\\|SEPARATOR\\|\\$\\|")[1];
            String tStamp=updatedAndEncodedParams.split("\\|\\$\\|SEPARATOR\\|\\$\\|")[2];

            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            httpClient = new DefaultHttpClient(params);
            HttpPost httppost = new HttpPost(_url);
            // The body is the parameter string itself, so the caller has to supply it already
            // form-encoded.
            httppost.setHeader("Content-Type","application/x-www-form-urlencoded");

            /** Set Custom Headers */

            httppost.setHeader("User-Agent", _perkTvAppGlobals.getUserAgent());
            httppost.setHeader("Device-Info", _perkTvAppGlobals.getDeviceInfo());
            // The hex HMAC follows the "PerkTV " scheme word. The timestamp travels inside the
            // body, which the signature covers.
            httppost.setHeader("Authorization", "PerkTV "+encodedParams);

            // With _charset false, StringEntity falls back to the library's default charset, so
            // non-ASCII parameters can be encoded differently than when UTF-8 is requested.
            if(_charset){
                httppost.setEntity(new StringEntity(updatedParams,"UTF-8"));
            } else {
                httppost.setEntity(new StringEntity(updatedParams));
            }

            HttpResponse response = httpClient.execute(httppost);

            StatusLine statusLine = response.getStatusLine();

            int statusCode = statusLine.getStatusCode();


            // A 401 only sends the PERKTV.ACTION_INVALID broadcast; the body is still read and
            // returned like that of any other status.
            if(statusCode == 401)
                con.sendBroadcast(new Intent("PERKTV.ACTION_INVALID"));


            // Each line gets the platform line separator appended, so a non-empty body comes back
            // with a trailing newline.
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();

            // _response is assigned only after the whole body is read, so any exception before
            // this point returns the empty string.
            _response = sb.toString();

            // Keep a log of recent requests for signed-in users
            if(sharedPreferences.getString("prefUserId","").length() > 0) {
                try {

                    int hCount =0;

                    for (Header header : httppost.getAllHeaders()) {
                        if(hCount==0)
                            sbHeader.append("\"" + header.getName() + "\": \"" + header.getValue() + "\"");
                        else
                            sbHeader.append(", \"" + header.getName() + "\": \"" + header.getValue() + "\"");

                        hCount++;
                    }

                    String zendesk = "";

                    // Entries differ by endpoint. Login and register record an empty params field;
                    // video view and token data also embed the raw response unquoted, so that
                    // entry is valid JSON only if the response is; all others record params with
                    // the timestamp. Header values, the Authorization signature included, are
                    // copied in as they are.
                    if(_url.contains(AppConstants.LOGIN_URL) || _url.contains(AppConstants.REGISTER_URL)){
                        zendesk = "{\"url\":\""+_url+"\", \"params\":\""+""+"\", \"request_method\":\"POST\", \"request_headers\":{"+sbHeader.toString()+"}, " +
                                "\"response_code\":\""+String.valueOf(statusCode)+"\"}";

                    }
                    else if(_url.contains(AppConstants.VIDEO_VIEW_URL) || _url.contains(AppConstants.TOKEN_DATA_URL)) {
                        zendesk = "{\"url\":\""+_url+"\", \"params\":\""+_params+"&timestamp="+tStamp+"\", \"request_method\":\"POST\", \"request_headers\":{"+sbHeader.toString()+"}, " +
                                "\"response_code\":\""+String.valueOf(statusCode)+"\", \"response\":"+_response+"}";

                    }
                    else {
                        zendesk = "{\"url\":\""+_url+"\", \"params\":\""+_params+"&timestamp="+tStamp+"\", \"request_method\":\"POST\", \"request_headers\":{"+sbHeader.toString()+"}, " +
                                "\"response_code\":\""+String.valueOf(statusCode)+"\"}";
                    }


                    // The list keeps at most 50 entries: at 50 or more, indices 1 to 49 are kept
                    // and the new entry is appended, so a list of 50 loses its oldest entry and
                    // stays at 50.
                    if(_perkTvAppGlobals.loggerList.size()>49) {

                        ArrayList<String> temploggerList = new ArrayList<String>();

                        for (int t = 1; t < 50; t++) {
                            temploggerList.add(_perkTvAppGlobals.loggerList.get(t));
                        }

                        _perkTvAppGlobals.loggerList.clear();
                        _perkTvAppGlobals.loggerList.addAll(temploggerList);
                        _perkTvAppGlobals.loggerList.add(zendesk);

                        temploggerList.clear();
                    } else
                        _perkTvAppGlobals.loggerList.add(zendesk);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the connection, and the body's stream with it, on every outcome.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        return _response;
    }

    /**
     * Same flow as getAPIResponse but as a GET: the signed parameter string goes onto the URL, and
     * there is no body or Content-Type. The timestamp part of the joined string is not split out
     * here.
     */
    public String getAPIResponseViaHttpget(Context con,String _url,String _params) {
        String _response = "";
        StringBuilder sbHeader = new StringBuilder();
        _perkTvAppGlobals=(ApplicationUtils)con;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        editor = sharedPreferences.edit();
        HttpClient httpClient = null;
        try {
            String updatedAndEncodedParams=getEncodedParams(_params,con);

            String updatedParams=updatedAndEncodedParams.split("\\|\\$\\|SEPARATOR\\|\\$\\|")[0];
            String encodedParams=updatedAndEncodedParams.split("\\|\\$\\|SEPARATOR\\|\\$\\|")[1];

            HttpParams param = new BasicHttpParams();
            param.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            httpClient = new DefaultHttpClient(param);
            // For an empty _params the URL ends in "?timestamp=..."; the timestamp is already
            // percent-encoded, so nothing is encoded again.
            HttpGet httpget = new HttpGet(_url+updatedParams);

            /** Set Custom Headers */

            httpget.setHeader("User-Agent", _perkTvAppGlobals.getUserAgent());
            httpget.setHeader("Device-Info", _perkTvAppGlobals.getDeviceInfo());
            httpget.setHeader("Authorization", "PerkTV "+encodedParams);

            HttpResponse response = httpClient.execute(httpget);

            StatusLine statusLine = response.getStatusLine();

            int statusCode = statusLine.getStatusCode();

            if(statusCode == 401)
                con.sendBroadcast(new Intent("PERKTV.ACTION_INVALID"));

            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();

            _response =sb.toString();

            // Keep a log of recent requests for signed-in users
            if(sharedPreferences.getString("prefUserId","").length() > 0) {
                try {

                    int hCount =0;

                    for (Header header : httpget.getAllHeaders()) {
                        if(hCount==0)
                            sbHeader.append("\"" + header.getName() + "\": \"" + header.getValue() + "\"");
                        else
                            sbHeader.append(", \"" + header.getName() + "\": \"" + header.getValue() + "\"");

                        hCount++;
                    }

                    // GET entries record the caller's params without the timestamp and never
                    // include the response body.
                    String zendesk = "{\"url\":\""+_url+"\", \"params\":\""+_params+"\", \"request_method\":\"GET\", \"request_headers\":{"+sbHeader.toString()+"}, " +
                            "\"response_code\":\""+String.valueOf(statusCode)+"\"}";



                    if(_perkTvAppGlobals.loggerList.size()>49) {

                        ArrayList<String> temploggerList = new ArrayList<String>();

                        for (int t = 1; t < 50; t++) {
                            temploggerList.add(_perkTvAppGlobals.loggerList.get(t));
                        }

                        _perkTvAppGlobals.loggerList.clear();
                        _perkTvAppGlobals.loggerList.addAll(temploggerList);
                        _perkTvAppGlobals.loggerList.add(zendesk);

                        temploggerList.clear();
                    } else
                        _perkTvAppGlobals.loggerList.add(zendesk);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        return _response;
    }
}
