/*
 * Checks that ServiceSharedStore, and the ProxyModeStore and ProxyAppRepository calls that the
 * test runs through it, give the same results in the main process and in a process named with a
 * ":vpn" suffix. In the main process the values are expected in the "service_sp" preferences; the
 * test name says the other process goes through a provider. The assertions read those preferences
 * directly to see where each write landed. The process name is faked with ShadowApplication and
 * restored after each test.
 */
package com.sydeto.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.calbenia.TestEnv;
import com.sydeto.util.settings.ProxyModeStore;
import com.sydeto.util.vpn.ProxyAppRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessStoreTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * This is saved so tearDown can put the name back; otherwise later tests would run as the
     * ":vpn" process.
     */
    private String processName;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("service_sp", 0);
        processName = Application.getProcessName();
    }

    @After
    public void tearDown() {
        ShadowApplication.setProcessName(processName);
        TestEnv.reset();
    }

    @Test
    public void mainProcessReadsAndWritesItsSharedPreferences() {
        ProxyModeStore.setProxyAppsEnabled(app, true);
        assertTrue(prefs.getBoolean("proxy_apps_enabled", false));
        // The value is written directly and read through the repository, so both paths use the
        // same key and format.
        prefs.edit().putString("proxy_apps", "com.example.a").commit();
        assertEquals("[com.example.a]", ProxyAppRepository.getProxyApps(app).toString());
        ServiceSharedStore.getInstance(app).removeKeys(Arrays.asList("proxy_apps"));
        assertFalse(prefs.contains("proxy_apps"));
    }

    @Test
    public void otherProcessGetsPutsAndRemovesThroughProviderWithSameResults() {
        ServiceSharedStore store = ServiceSharedStore.getInstance(app);
        ProxyModeStore.setProxyAppsEnabled(app, true);
        store.putFloat("f", 1.5f);
        // 1L << 40 is outside the int range, so a long that passed through an int on the way would
        // not compare equal.
        store.putLong("l", 1L << 40);
        // From here on, Application.getProcessName reports the ":vpn" process.
        ShadowApplication.setProcessName(app.getPackageName() + ":vpn");

        assertTrue(ProxyModeStore.isProxyAppsEnabled(app));
        assertEquals(1.5f, store.getFloat("f", 0f), 0f);
        assertEquals(1L << 40, store.getLong("l", 0L));
        // The key "i" is absent, so the default 7 comes back.
        assertEquals(7, store.getInt("i", 7));
        store.putInt("i", 3);
        // A LinkedHashSet keeps the insertion order, which makes the stored string
        // "com.example.a,com.example.b" predictable.
        ProxyAppRepository.saveProxyApps(app, new LinkedHashSet<>(Arrays.asList("com.example.a", "com.example.b")));
        assertEquals("[com.example.a, com.example.b]", ProxyAppRepository.getProxyApps(app).toString());
        ProxyModeStore.setProxyAppsEnabled(app, false);
        store.removeKeys(Arrays.asList("f"));

        // Reading the preferences directly shows that the writes made as the other process reached
        // the same file.
        assertEquals(3, prefs.getInt("i", 0));
        assertEquals("com.example.a,com.example.b", prefs.getString("proxy_apps", null));
        assertFalse(prefs.getBoolean("proxy_apps_enabled", true));
        assertFalse(prefs.contains("f"));
    }
}
