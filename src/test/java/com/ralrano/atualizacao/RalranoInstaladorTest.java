/*
 * Tests of the self-update: an APK file goes through a PackageInstaller session, and estado()
 * follows the statuses that the system (SessaoDoSistema) sends back.
 */
package com.ralrano.atualizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.Settings;

import com.ralrano.video.RalranoAbertura;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SessaoDoSistema makes each commit report a pending user action and keep the sender, so each test
 * sends the final status itself with enviar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SessaoDoSistema.class)
public class RalranoInstaladorTest {

    /**
     * A fresh RalranoAbertura per test, used as the context for the install calls.
     */
    private RalranoAbertura atividade;
    private String apk;

    @Before
    public void abrir() throws Exception {
        // The receiver and the state are static; each test starts as a fresh process would.
        RalranoInstalador.receptor = null;
        RalranoInstalador.estado = "";
        atividade = Robolectric.buildActivity(RalranoAbertura.class).create().get();
        // A 4096-byte zero file in the cache directory gives the copy a readable source;
        // arquivoQueSumiuEErro adds ".sumiu" to get a path that does not exist.
        File arquivo = new File(atividade.getCacheDir(), "novo.apk");
        FileOutputStream saida = new FileOutputStream(arquivo);
        saida.write(new byte[4096]);
        saida.close();
        apk = arquivo.getPath();
    }

    @Test
    public void instalaDepoisDaPermissaoEDaConfirmacao() throws Exception {
        // Robolectric starts with the install permission not granted, so podeInstalar is false
        // until setCanRequestPackageInstalls(true).
        assertFalse(RalranoInstalador.podeInstalar(atividade));
        RalranoInstalador.abrirPermissao(atividade);
        Intent tela = shadowOf(atividade).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, tela.getAction());
        // The settings screen targets this package's URI, "package:" followed by the application
        // id.
        assertEquals("package:com.ralrano.projectkorven", tela.getDataString());
        shadowOf(atividade.getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(RalranoInstalador.podeInstalar(atividade));

        assertTrue(RalranoInstalador.instalarEmSegundoPlano(atividade, apk));
        // estado goes from copiando to confirmar when the pending status arrives, then to ok once
        // STATUS_SUCCESS is delivered by idling.
        assertEquals("copiando", RalranoInstalador.estado());
        assertEquals("confirmar", SessaoDoSistema.esperarCopia());
        assertEquals("android.content.pm.action.CONFIRM_INSTALL",
                shadowOf(atividade).getNextStartedActivity().getAction());
        SessaoDoSistema.enviar(PackageInstaller.STATUS_SUCCESS, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok", RalranoInstalador.estado());
    }

    @Test
    public void recusaSegundaCopiaEContaAFalha() throws Exception {
        assertTrue(RalranoInstalador.instalarEmSegundoPlano(atividade, apk));
        // The second call returns false while the first copy is still under way.
        assertFalse(RalranoInstalador.instalarEmSegundoPlano(atividade, apk));
        assertEquals("confirmar", SessaoDoSistema.esperarCopia());
        SessaoDoSistema.enviar(PackageInstaller.STATUS_FAILURE_CONFLICT, "assinatura diferente");
        shadowOf(Looper.getMainLooper()).idle();
        // A failing status becomes "erro:" + status code + " " + message, here
        // STATUS_FAILURE_CONFLICT with "assinatura diferente".
        assertEquals("erro:" + PackageInstaller.STATUS_FAILURE_CONFLICT + " assinatura diferente",
                RalranoInstalador.estado());
    }

    /** Drops the receivers registered on it when it is destroyed, as the system does. */
    public static class AtividadeQueMorre extends Activity {
        /**
         * Keeps each receiver registered through the flags overload so that onDestroy can
         * unregister it.
         */
        private final List<BroadcastReceiver> receptores = new ArrayList<>();

        @Override
        public Intent registerReceiver(BroadcastReceiver r, IntentFilter f, int flags) {
            receptores.add(r);
            return super.registerReceiver(r, f, flags);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            for (BroadcastReceiver r : receptores) unregisterReceiver(r);
        }
    }

    @Test
    public void instalaDepoisQueAAtividadeDaPrimeiraCopiaMorre() throws Exception {
        ActivityController<AtividadeQueMorre> primeira =
                Robolectric.buildActivity(AtividadeQueMorre.class).create();
        // The first copy reaches confirmar from this activity, which is then destroyed and
        // unregisters its receivers; a second copy from another activity must still end in ok.
        assertTrue(RalranoInstalador.instalarEmSegundoPlano(primeira.get(), apk));
        assertEquals("confirmar", SessaoDoSistema.esperarCopia());
        // e.g. on rotation
        primeira.destroy();
        assertTrue(RalranoInstalador.instalarEmSegundoPlano(atividade, apk));
        assertEquals("confirmar", SessaoDoSistema.esperarCopia());
        SessaoDoSistema.enviar(PackageInstaller.STATUS_SUCCESS, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok", RalranoInstalador.estado());
    }

    @Test
    public void arquivoQueSumiuEErro() throws Exception {
        // A missing file still starts: the call returns true and the failure shows up afterwards
        // as "erro:arquivo sumiu".
        assertTrue(RalranoInstalador.instalarEmSegundoPlano(atividade, apk + ".sumiu"));
        assertEquals("erro:arquivo sumiu", SessaoDoSistema.esperarCopia());
    }
}
