/*
 * Retrofit interface that fetches the cloud ad configuration for a package name and wraps it in
 * JsonGlobalResult; the BaseUrl annotation supplies three host choices.
 */
package com.calbenia.adlib.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import com.calbenia.adlib.bean.AdCloud;
import com.calbenia.http.BaseUrl;
import com.calbenia.http.model.JsonGlobalResult;

@BaseUrl(
        primary = "http://www.service.example/",
        secondary = "http://www.service.example/",
        alternate = "http://www.service.example:81/"
)
public interface CloudConfigApi {

    @GET("vpn/client/config")
    Call<JsonGlobalResult<AdCloud>> fetchConfig(@Query("pkgname") String packageName);

}
