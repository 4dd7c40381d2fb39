package com.rallalia.reactnative;

public final class BuildConfig {
}
