package com.sydeto.api;

import a.b.f;
import a.b_2;

import com.sydeto.model.VpnConfig;
import com.calbenia.http.BaseUrl;
import com.calbenia.http.model.JsonGlobalResult;

import java.util.List;

@BaseUrl(primary = "http://www.vpnservice.example/", secondary = "http://www.vpnservice.example/", alternate = "http://www.vpnservice.example:81/")
public interface VpnConfigApi {
    @f(a = "vpn/client/recommend?decode=1")
    b_2<JsonGlobalResult<List<VpnConfig>>> fetchRecommended();
}
