/*
 * Fixed build constants for the theme library: a release build with DEBUG off, no flavor, version
 * code 12 and version name 0.2.5.
 */
package io.github.telbevel.theme;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class LibraryBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE = "io.github.telbevel.theme";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "0.2.5";
}
