package com.sydeto.api;

import a.b.f;
import a.b.t;
import a.b_2;

import com.sydeto.model.VpnUser;
import com.calbenia.http.BaseUrl;
import com.calbenia.http.model.JsonGlobalResult;

@BaseUrl(primary = "http://www.vpnservice.example/", secondary = "http://www.vpnservice.example/", alternate = "http://www.vpnservice.example:81/")
public interface VpnUserApi {

    @f(a = "vpn/client/preuser")
    b_2<JsonGlobalResult<VpnUser>> fetchPreUser();

    @f(a = "vpn/client/connect")
    b_2<JsonGlobalResult<VpnUser>> connect(@t(a = "ip")String ip, @t(a = "port")int port);
}
