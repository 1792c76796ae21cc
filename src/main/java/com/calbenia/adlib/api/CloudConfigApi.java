package com.calbenia.adlib.api;

import a.b.f;
import a.b.t;
import a.b_2;

import com.calbenia.adlib.bean.AdCloud;
import com.calbenia.http.BaseUrl;
import com.calbenia.http.model.JsonGlobalResult;

@BaseUrl(
        primary = "http://www.service.example/",
        secondary = "http://www.service.example/",
        tertiary = "http://www.service.example:81/"
)
public interface CloudConfigApi {

    @f(a = "vpn/client/config")
    b_2<JsonGlobalResult<AdCloud>> fetchConfig(@t(a = "pkgname") String separatorPackageName);

}
