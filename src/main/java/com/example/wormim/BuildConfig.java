package com.example.wormim;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
