/*
 * Rewrites cloud configuration traffic at the OkHttp layer. intercept uses buildRequest to strip
 * any "decode" query parameter from each outgoing request, then forwards the request. When the
 * request path contains the config endpoint path, it replaces the response body with the output of
 * decodePackageConfig. That method turns the encoded "packageConfig" string inside "data" into a
 * nested JSON object, so the body can bind into AdCloud's packageConfig field. Other responses
 * pass through untouched.
 */
package com.calbenia.adlib.api.interceptor;

import android.text.TextUtils;

import com.calbenia.util.PayloadDecoder;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class CloudConfigInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        // The decode value is read from the original URL because buildRequest removes it from the
        // rewritten one.
        Request.Builder builder = buildRequest(request, request.url(),
                request.url().queryParameter("decode"));

        String path = request.url().url().getPath();

        Response originalResponse = chain.proceed(builder.build());
        if (path.contains("vpn/client/config")) {
            ResponseBody oldResponseBody = originalResponse.body();
            // string() reads the whole body, and a body can be consumed only once, so a new body
            // with the same media type has to replace it.
            String responseStr = decodePackageConfig(oldResponseBody.string());
            MediaType mediaType = oldResponseBody.contentType();

            originalResponse.close();
            ResponseBody newResponse = ResponseBody.create(mediaType,
                    responseStr);

            originalResponse = originalResponse.newBuilder()
                    .body(newResponse).build();
        }

        return originalResponse;
    }

    /**
     * Replaces the encoded "packageConfig" string inside "data" with its decoded JSON object.
     * Returns the input unchanged when it cannot be decoded.
     */
    public static String decodePackageConfig(String content) {
        // Any early exit or swallowed exception leaves the unchanged input as the result.
        String result = content;
        do {
            if (TextUtils.isEmpty(content)) {
                break;
            }

            try {
                JSONObject obj = new JSONObject(content);
                JSONObject data = obj.getJSONObject("data");
                String packageConfig = data.getString("packageConfig");

                packageConfig = PayloadDecoder.decode(packageConfig);

                if (!TextUtils.isEmpty(packageConfig)) {
                    // A decoded value that is not a JSON object throws here and is caught below,
                    // so the original content is returned.
                    JSONObject packageConfigJson = new JSONObject(packageConfig);
                    data.put("packageConfig", packageConfigJson);

                    result = obj.toString();

                    if (TextUtils.isEmpty(result)) {
                        result = content;
                    }
                }
            } catch (Throwable e) {
            }
        } while (false);

        return result;
    }

    // Removes the "decode" query parameter before the request is sent, if present.
    private Request.Builder buildRequest(Request request, HttpUrl baseHttpUrl,
                                         String decode) {
        Request.Builder builder = request.newBuilder();

        // Example: a URL ending in ?pkgname=x&decode=1 is sent as ?pkgname=x, while an absent or
        // empty decode value keeps the URL as it is.
        if (!TextUtils.isEmpty(decode)) {
            HttpUrl.Builder builderHttpUrl = baseHttpUrl.newBuilder();
            builderHttpUrl.removeAllQueryParameters("decode");
            builder.url(builderHttpUrl.build());

        } else {
            builder.url(baseHttpUrl);
        }

        return builder;
    }
}
