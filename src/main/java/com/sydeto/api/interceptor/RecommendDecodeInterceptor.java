/*
 * OkHttp interceptor that removes a non-empty decode query parameter from outgoing requests. When
 * that parameter was "1" and the path contains vpn/client/recommend, it also rewrites the response
 * body. The raw body text first goes to ServerRegionIcon.update. Then decodeVpnList swaps each
 * region's encoded "datas" strings for a decoded "vpns" array, and the new body keeps the original
 * media type. Every other request only has the parameter stripped.
 */
package com.sydeto.api.interceptor;

import android.text.TextUtils;

import com.sydeto.util.settings.ServerRegionIcon;
import com.calbenia.util.PayloadDecoder;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendDecodeInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // remove decode query
        Request request = chain.request();
        HttpUrl url = request.url();
        // Read from the original request, because the rebuilt one no longer carries the parameter.
        String decode = request.url().queryParameter("decode");

        Request.Builder requestBuilder = rebuildRequest(request, url, decode);
        String path = request.url().url().getPath();
        Response proceed = chain.proceed(requestBuilder.build());
        if (TextUtils.equals(decode, "1")) {
            if (path.contains("vpn/client/recommend")) {
                ResponseBody body = proceed.body();
                // string() consumes the body, so the response has to be rebuilt with a fresh body
                // below, and it cannot be read a second time.
                String content = body.string();
                if (!TextUtils.isEmpty(content)) {
                    ServerRegionIcon.update(content);
                }
                content = decodeVpnList(content);
                MediaType mediaType = body.contentType();
                // The original response is closed once its text and media type have been taken;
                // newBuilder copies its status and headers onto the replacement body.
                proceed.close();
                ResponseBody decoded = ResponseBody.create(mediaType, content);
                proceed = proceed.newBuilder().body(decoded).build();
            }
        }
        return proceed;
    }

    /**
     * Returns the input unchanged when it is empty or when any parsing step throws, for example
     * when the "data" array is missing. Otherwise returns the rewritten JSON:
     * {"data":[{"datas":["a","b"]}]} becomes {"data":[{"vpns":[...]}]}, with one object for each
     * entry that decoded to non-empty text.
     */
    public static String decodeVpnList(String data) {
        String ret = data;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonRes = new JSONObject(data);
                JSONArray codeVpnList = jsonRes.getJSONArray("data");
                if (codeVpnList != null) {
                    for (int i = 0; i < codeVpnList.length(); i++) {
                        JSONObject region = codeVpnList.getJSONObject(i);
                        if (region != null) {
                            JSONArray encodeVpnList = region.getJSONArray("datas");
                            JSONArray vpnArray = new JSONArray();
                            for (int j = 0; j < encodeVpnList.length(); j++) {
                                String vpnJson = PayloadDecoder.decode(encodeVpnList.getString(j));
                                // Entries that decode to empty text are dropped, so vpns can hold
                                // fewer items than datas did.
                                if (!TextUtils.isEmpty(vpnJson)) {
                                    JSONObject vpn = new JSONObject(vpnJson);
                                    vpnArray.put(vpn);
                                }
                            }
                            region.remove("datas");
                            region.put("vpns", vpnArray);
                        }
                    }
                }
                String result = jsonRes.toString();
                if (!TextUtils.isEmpty(result)) {
                    ret = result;
                }
            } catch (Throwable e) {
            }
        }
        return ret;
    }

    /**
     * Removes every decode parameter when its value is non-empty. A missing or empty value (for
     * example "decode=") leaves the URL exactly as it was, parameter included.
     */
    private Request.Builder rebuildRequest(Request request, HttpUrl url, String decode) {
        Request.Builder requestBuilder = request.newBuilder();
        if (!TextUtils.isEmpty(decode)) {
            HttpUrl.Builder builder = url.newBuilder();
            builder.removeAllQueryParameters("decode");
            requestBuilder.url(builder.build());
        } else {
            requestBuilder.url(url);
        }
        return requestBuilder;
    }
}
