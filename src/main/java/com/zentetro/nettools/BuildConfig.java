package com.zentetro.nettools;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.hehetec.net.zentetro";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2.0";
  public static final int VERSION_CODE = 23;
  public static final boolean openvpn3 = true;
}
