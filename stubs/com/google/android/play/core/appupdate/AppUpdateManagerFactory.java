/*
 * Stand-in for Play in-app update's factory.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() { }

    public static AppUpdateManager create(Context contexto) { return new AppUpdateManager(contexto); }
}
