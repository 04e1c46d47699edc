/*
 * Reads the build time, git commit and git branch by key from a Paperwork instance created from
 * the application at construction. Each getter is a single lookup with a fixed key.
 */
package net.zalmevex.android.d.a;

import hu.supercluster.paperwork.Paperwork;

import net.zalmevex.android.FamilonetApplication;

public final class BuildInfoImpl implements BuildInfo {

    private final Paperwork paperwork;

    public BuildInfoImpl(FamilonetApplication application) {
        paperwork = new Paperwork(application);
    }

    @Override
    public String getBuildTime() {
        return paperwork.get("buildTime");
    }

    @Override
    public String getGitCommit() {
        return paperwork.get("gitCommit");
    }

    @Override
    public String getGitBranch() {
        return paperwork.get("gitBranch");
    }
}
