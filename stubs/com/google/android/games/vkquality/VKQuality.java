/*
 * Stand-in for the VKQuality library, which gives Vulkan advice read off the device's GPU and
 * driver. This machine has none of those, so the advice comes from the Android version alone:
 * 2 (newer Android) from API 36 up, 3 (older Android) below API 29, and 5 (device unknown) between.
 */
package com.google.android.games.vkquality;

import android.app.Activity;
import android.os.Build;

public class VKQuality {

    public VKQuality(Activity atividade) { }

    /** 0 means the library started and has advice to give. */
    public int StartVkQualityWithFlags(String arquivoDeLista, int flags) {
        return 0;
    }

    public int GetVkQuality() {
        if (Build.VERSION.SDK_INT >= 36) return 2;
        if (Build.VERSION.SDK_INT < 29) return 3;
        return 5;
    }

    public void StopVkQuality() { }
}
