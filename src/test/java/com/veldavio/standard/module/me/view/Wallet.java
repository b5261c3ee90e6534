/*
 * Helpers shared by the wallet tests. reset() starts the stub server, replaces its data with the
 * wallet seed, signs account 1 in and drops cached wallet entries. The other helpers read live
 * server data, read the last address a screen's web view loaded, or register a package with the
 * shadow package manager.
 */
package com.veldavio.standard.module.me.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.common.util.DataCache;
import com.veldavio.standard.TestSupport;
import com.veldavio.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * What the wallet tests share: the seed data put back, account 1 signed in, the page a screen
 * loaded, and an installed app.
 */
public class Wallet {
    /** Puts the wallet seed back on the server and signs account 1 in. */
    public static void reset() throws Exception {
        StubServer.start();
        // Replacing all the data undoes any change an earlier test made to the server's state.
        StubServer.data.setAll((ObjectNode) StubServer.MAPPER.readTree(new File("stubs/data/wallet.json")));
        TestSupport.login();
        // Removing these cached keys makes screens fetch fresh data instead of showing values from
        // a previous test.
        for (String key : new String[]{"vipCenterProfile", "myPoint", "myAddressProfile"}) {
            DataCache.getInstance().remove(key);
        }
    }

    /**
     * Returns the server's live node, so a test can change server state through it, for example by
     * emptying the stores or lowering points.
     */
    public static JsonNode server(String key) {
        return StubServer.data.get(key);
    }

    /** The page a screen's web view (R.id.webView) loaded last. */
    public static String loadedUrl(Activity activity) {
        return shadowOf((android.webkit.WebView) activity.findViewById(com.veldavio.standard.R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Registers a package with a single signature, so code that looks up an installed app finds
     * this one.
     */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
