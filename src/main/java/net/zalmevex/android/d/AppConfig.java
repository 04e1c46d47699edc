/*
 * Read-only build and release facts: beta status, version, package name and build type.
 */
package net.zalmevex.android.d;

public interface AppConfig {

    boolean isBeta();

    String getVersionName();

    int getVersionCode();

    String getPackageName();

    String getBuildType();
}
