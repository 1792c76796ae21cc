/*
 * Builds a Retrofit client for each API interface, all sharing one OkHttp client. Base URLs come
 * from a system property override or else from the interface's BaseUrl annotation. The first
 * interceptor tries the request against each of the three bases in turn, replacing scheme, host
 * and port but keeping path and query. If every base fails, it rethrows the last IOException.
 */
package com.calbenia.http;

import com.calbenia.adlib.api.interceptor.CloudConfigInterceptor;
import com.sydeto.api.interceptor.RecommendDecodeInterceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {

    /** Replaces the base URLs of every API: one URL, or up to three separated by commas. */
    public static final String SERVER_PROPERTY = "calbenia.server";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Retrofit tags each request with its Invocation; the class declaring the
                    // called method selects the URL set.
                    Invocation invocation = request.tag(Invocation.class);
                    String[] urls = baseUrls(invocation.method().getDeclaringClass());
                    IOException failure = null;
                    for (String url : urls) {
                        HttpUrl base = HttpUrl.get(url);
                        HttpUrl target = request.url().newBuilder()
                                .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                        try {
                            // Only an IOException moves on to the next base; an HTTP error
                            // response is returned as is.
                            return chain.proceed(request.newBuilder().url(target).build());
                        } catch (IOException e) {
                            failure = e;
                        }
                    }
                    // Reached only after all three bases have failed.
                    throw failure;
                }
            })
            .addInterceptor(new RecommendDecodeInterceptor())
            .addInterceptor(new CloudConfigInterceptor())
            .build();

    public static <T> T create(Class<T> api) {
        // A new Retrofit instance is built on each call; its base URL is the first entry, which
        // the interceptor rewrites per attempt anyway.
        return new Retrofit.Builder()
                .baseUrl(baseUrls(api)[0])
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api);
    }

    static String[] baseUrls(Class<?> api) {
        String override = System.getProperty(SERVER_PROPERTY);
        if (override != null && !override.trim().isEmpty()) {
            // Splits on commas and trims the surrounding spaces. Fewer than three entries repeat
            // the last one, so "a,b" gives [a,b,b] and "a" gives [a,a,a]; entries beyond three are
            // ignored.
            String[] urls = override.trim().split("\\s*,\\s*");
            return new String[]{urls[0], urls[Math.min(1, urls.length - 1)], urls[Math.min(2, urls.length - 1)]};
        }
        BaseUrl baseUrl = api.getAnnotation(BaseUrl.class);
        // The interface must carry BaseUrl, since getAnnotation returns null without it.
        return new String[]{baseUrl.primary(), baseUrl.secondary(), baseUrl.alternate()};
    }
}
