// Stand-in for React Native's autolinked PackageList, which the build generates from the JS
// project's native dependencies. None is named beyond those the app adds itself, so it is empty.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public List<ReactPackage> getPackages() {
        // This is empty, though React Native's generated list always holds MainReactPackage.
        return new ArrayList<>();
    }
}
