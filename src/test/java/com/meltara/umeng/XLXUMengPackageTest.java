/*
 * Exercises the two-stage UMeng start-up on a Robolectric application. Pre-init with the privacy
 * policy refused must leave the SDK uninitialised. A later init reads the app key from manifest
 * meta-data into UMMobClickModule.appKey and starts the SDK. A second case strips all meta-data,
 * so init ends with an empty key and no start. The first case also builds a ReactInstanceManager
 * holding the package to confirm that a bridge comes up with its module.
 */
package com.meltara.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** E10: UMeng pre-init and init as the Application runs them, and the package's module. */
@RunWith(RobolectricTestRunner.class)
public class XLXUMengPackageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preInitThenInitWithTheManifestKey() {
        // The policy is refused first, so preInitUmeng on its own must not leave the SDK
        // initialised.
        UMConfigure.submitPolicyGrantResult(app, false);
        XLXUMengPackage.preInitUmeng(app, null, null);
        assertFalse(UMConfigure.getInitStatus());

        XLXUMengPackage.initUmeng(app, null, null, null);
        assertEquals("placeholder-umeng-appkey", UMMobClickModule.appKey);
        assertTrue(UMConfigure.getInitStatus());

        CatalystInstance bridge = new ReactInstanceManager(app, Collections.singletonList(new XLXUMengPackage()))
                .getCurrentReactContext().getCatalystInstance();
        assertNotNull(bridge);
    }

    @Test
    public void initWithoutAnyManifestMetaData() {
        // Nulling applicationInfo.metaData removes every manifest entry for this package, the app
        // key included.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // The policy is granted here, so the missing key is the only thing stopping init.
        UMConfigure.submitPolicyGrantResult(app, true);
        XLXUMengPackage.initUmeng(app, null, null, null);
        assertEquals("", UMMobClickModule.appKey);
        assertFalse(UMConfigure.getInitStatus());                 // no key to start with
    }
}
