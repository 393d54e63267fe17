package com.brinofen.xlzs03ivrclient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
