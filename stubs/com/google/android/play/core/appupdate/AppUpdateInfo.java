/*
 * Stand-in for Play in-app update's answer: whether an update is available, and whether the
 * store allows it to be immediate.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;

public final class AppUpdateInfo {
    private final int disponibilidade;
    private final boolean imediataPermitida;

    AppUpdateInfo(int disponibilidade, boolean imediataPermitida) {
        this.disponibilidade = disponibilidade;
        this.imediataPermitida = imediataPermitida;
    }

    public int updateAvailability() { return disponibilidade; }

    public boolean isUpdateTypeAllowed(int tipo) {
        return tipo != AppUpdateType.IMMEDIATE || imediataPermitida;
    }
}
