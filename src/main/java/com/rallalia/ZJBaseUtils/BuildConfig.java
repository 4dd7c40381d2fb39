package com.rallalia.zjbaseutils;

public final class BuildConfig {
}
