package com.torbetra.app;

public final class BuildConfig {

}
