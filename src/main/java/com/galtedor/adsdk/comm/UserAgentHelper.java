/*
 * Returns the WebView default user agent, or the http.agent system property, with every character
 * outside printable ASCII escaped.
 */
package com.galtedor.adsdk.comm;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

public class UserAgentHelper {

    public static String getUserAgent(Context context){
        String ua = "";
        // getDefaultUserAgent needs API 17; below that, or if it throws, the http.agent property
        // is used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            try{
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e){
                ua = System.getProperty("http.agent");
            }
        } else{
            ua = System.getProperty("http.agent");
        }

        // Escape characters outside printable ASCII so the value is usable as a header
        StringBuffer uaBuffer = new StringBuffer();
        int length = ua.length();
        for(int i = 0; i < length; i++){
            char c = ua.charAt(i);
            if(c > 31 && c < 127){
                uaBuffer.append(c);
            } else {
                uaBuffer.append(String.format("\\u%04x", (int)c));
            }
        }
        return uaBuffer.toString();
    }
}
