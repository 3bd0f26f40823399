package com.dravefen.world.games;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
