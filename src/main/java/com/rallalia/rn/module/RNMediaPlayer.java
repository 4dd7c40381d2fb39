package com.rallalia.rn.module;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The media player's native module; JS reaches it as "RNMediaPlayer".
 */
public class RNMediaPlayer extends ReactContextBaseJavaModule {

    public RNMediaPlayer(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        // The key under NativeModules in JavaScript; renaming it breaks the JS callers.
        return "RNMediaPlayer";
    }
}
