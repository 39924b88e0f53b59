/*
 * Plays the system's part of installing an APK under Robolectric. Robolectric's own session
 * finishes at once and sends no status; this shadow's commit keeps the status sender and sends
 * what the system sends: STATUS_PENDING_USER_ACTION with the confirmation screen in EXTRA_INTENT.
 * When the person confirms, the example or a test sends the final status through enviar.
 * esperarCopia waits for the install thread while the main thread delivers the statuses.
 */
package com.ralrano.atualizacao;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageInstaller;

@Implements(PackageInstaller.Session.class)
public class SessaoDoSistema extends ShadowPackageInstaller.ShadowSession {

    /** Remetente de status do ultimo commit. */
    private static IntentSender remetente;

    @Implementation
    @Override
    protected void commit(IntentSender status) {
        remetente = status;
        enviar(PackageInstaller.STATUS_PENDING_USER_ACTION, null);
    }

    /** Envia um status pelo remetente do ultimo commit, como o sistema faz. */
    public static void enviar(int status, String mensagem) {
        Intent it = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, mensagem);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            it.putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL"));
        }
        try {
            remetente.sendIntent(RuntimeEnvironment.getApplication(), 0, it, null, null);
        } catch (IntentSender.SendIntentException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Espera o estado sair de "copiando", rodando a fila da thread principal. */
    public static String esperarCopia() throws InterruptedException {
        for (int i = 0; i < 500 && "copiando".equals(RalranoInstalador.estado()); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        return RalranoInstalador.estado();
    }
}
