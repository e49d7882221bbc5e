package com.quavobex.google.monstergemisland;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
