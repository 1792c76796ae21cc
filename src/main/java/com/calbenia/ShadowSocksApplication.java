/*
 * Sets up the application at startup: it publishes itself as a static singleton and starts loading
 * the ad configuration. When the store holds no "user_id", it asks the server for preset
 * credentials on a background runner and saves the password, method and id it returns.
 */
package com.calbenia;

import android.app.Application;

import com.calbenia.adlib.AdContext;
import com.calbenia.http.ApiFactory;
import com.calbenia.http.model.JsonGlobalResult;
import com.sydeto.api.VpnUserApi;
import com.sydeto.model.VpnUser;
import com.sydeto.prefs.ServiceSharedStore;
import com.sydeto.utils.BackgroundRunner;

public class ShadowSocksApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static ShadowSocksApplication instance;

    public static ShadowSocksApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AdContext.getInstance().loadConfig(this);
        final ServiceSharedStore store = ServiceSharedStore.getInstance(this);
        // This check is the only guard, so the fetch runs on every launch until a successful reply
        // has stored a user id.
        if (store.getString("user_id", null) == null) {
            BackgroundRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This runs synchronously with execute(), which is why the whole request
                        // sits inside the background runner.
                        JsonGlobalResult<VpnUser> result = ApiFactory.create(VpnUserApi.class).fetchPreUser().execute().body();
                        if (result != null && result.code == 0 && result.data != null) {
                            store.putString("user_password", result.data.password);
                            store.putString("user_method", result.data.method);
                            // The id is written last, so a stored id implies the password and
                            // method writes before it have already run.
                            store.putString("user_id", result.data.id);
                        }
                    } catch (Throwable e) {
                        // Network and parse failures are printed and swallowed, and the id stays
                        // unset, so the next launch tries again.
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
