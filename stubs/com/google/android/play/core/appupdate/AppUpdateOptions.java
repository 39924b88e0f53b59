/*
 * Stand-in for Play in-app update's options: the update type to start.
 */
package com.google.android.play.core.appupdate;

public final class AppUpdateOptions {
    private AppUpdateOptions() { }

    public static Builder newBuilder(int tipo) { return new Builder(); }

    public static final class Builder {
        public AppUpdateOptions build() { return new AppUpdateOptions(); }
    }
}
