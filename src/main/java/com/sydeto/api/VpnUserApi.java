/*
 * Retrofit interface with two GET calls, each returning a VpnUser wrapped in JsonGlobalResult; the
 * connect call adds the ip and port as query parameters, and BaseUrl supplies the hosts.
 */
package com.sydeto.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import com.sydeto.model.VpnUser;
import com.calbenia.http.BaseUrl;
import com.calbenia.http.model.JsonGlobalResult;

@BaseUrl(primary = "https://www.vpnservice.example/", secondary = "https://www.vpnservice.example/", alternate = "https://www.vpnservice.example:81/")
public interface VpnUserApi {

    @GET("vpn/client/preuser")
    Call<JsonGlobalResult<VpnUser>> fetchPreUser();

    @GET("vpn/client/connect")
    Call<JsonGlobalResult<VpnUser>> connect(@Query("ip")String ip, @Query("port")int port);
}
