/*
 * Stand-in for Play in-app update. The store's published versionCode is a field, unset until the
 * example or a test sets it: unset, the query fails because the app isn't on the store; set, an
 * update is available when it is above the installed versionCode. Starting the flow starts no
 * update here.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateManager {

    /** versionCode publicado na loja; null quando o app nao esta na loja. */
    public static Long versaoNaLoja = null;
    /** Se a loja permite a atualizacao imediata. */
    public static boolean imediataPermitida = true;

    private final Context contexto;

    AppUpdateManager(Context contexto) { this.contexto = contexto; }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        if (versaoNaLoja == null) return new Task<>(null, new Exception("app nao esta na loja"));
        try {
            long instalada = contexto.getPackageManager()
                    .getPackageInfo(contexto.getPackageName(), 0).getLongVersionCode();
            int disponibilidade = versaoNaLoja > instalada
                    ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
            return new Task<>(new AppUpdateInfo(disponibilidade, imediataPermitida), null);
        } catch (Exception falha) {
            return new Task<>(null, falha);
        }
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, Activity atividade,
            AppUpdateOptions opcoes, int pedido) {
        return true;
    }
}
