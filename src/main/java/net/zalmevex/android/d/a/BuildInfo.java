/*
 * Contract for build metadata: build time, git commit and git branch as strings.
 */
package net.zalmevex.android.d.a;

public interface BuildInfo {

    String getBuildTime();

    String getGitCommit();

    String getGitBranch();
}
