package com.eldatro.demo;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
