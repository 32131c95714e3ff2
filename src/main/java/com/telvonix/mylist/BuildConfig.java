package com.telvonix.mylist;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
