/*
 * Retrofit interface with one GET call that returns a list of VpnConfig entries wrapped in
 * JsonGlobalResult, with its three base URLs supplied through BaseUrl.
 */
package com.sydeto.api;

import retrofit2.Call;
import retrofit2.http.GET;

import com.sydeto.model.VpnConfig;
import com.calbenia.http.BaseUrl;
import com.calbenia.http.model.JsonGlobalResult;

import java.util.List;

@BaseUrl(primary = "https://www.vpnservice.example/", secondary = "https://www.vpnservice.example/", alternate = "https://www.vpnservice.example:81/")
public interface VpnConfigApi {
    /**
     * The decode=1 query tells RecommendDecodeInterceptor to strip the parameter before sending
     * and to rewrite the response body.
     */
    @GET("vpn/client/recommend?decode=1")
    Call<JsonGlobalResult<List<VpnConfig>>> fetchRecommended();
}
