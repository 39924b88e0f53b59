/*
 * Tests of the Play helpers: in-app update and review against their stand-ins, the store page
 * Intent, and the install source that the package manager records.
 */
package com.ralrano.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.ralrano.video.RalranoAbertura;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RalranoPlayTest {

    private RalranoAbertura atividade;
    /**
     * Keeps every answer in arrival order, so a test can check several calls by index.
     */
    private final List<String> respostas = new ArrayList<>();
    private final RalranoPlay.Resposta ouvinte = new RalranoPlay.Resposta() {
        @Override public void fim(String resultado) { respostas.add(resultado); }
    };

    @Before
    public void abrir() {
        // Statics reset per test: null means the app is not in the store, and immediate updates
        // are allowed.
        AppUpdateManager.versaoNaLoja = null;
        AppUpdateManager.imediataPermitida = true;
        atividade = Robolectric.buildActivity(RalranoAbertura.class).create().get();
    }

    private void confereLoja() {
        Intent vitrine = shadowOf(atividade).getNextStartedActivity();
        assertEquals("market://details?id=com.ralrano.projectkorven", vitrine.getDataString());
        assertEquals("com.android.vending", vitrine.getPackage());
    }

    @Test
    public void atualizaQuandoALojaTemVersaoMaior() {
        AppUpdateManager.versaoNaLoja = 2L;
        RalranoPlay.atualizar(atividade, ouvinte);
        // Store version 2 starts the in-app flow, and no store page is opened.
        assertEquals("fluxo", respostas.get(0));
        assertNull(shadowOf(atividade).getNextStartedActivity());
    }

    @Test
    public void semAtualizacaoOuSemImediataOuForaDaLoja() {
        AppUpdateManager.versaoNaLoja = 1L;
        RalranoPlay.atualizar(atividade, ouvinte);
        // Version 1 is not newer and is reported as "sem_atualizacao:" plus the store version.
        assertEquals("sem_atualizacao:1", respostas.get(0));
        AppUpdateManager.versaoNaLoja = 2L;
        AppUpdateManager.imediataPermitida = false;
        RalranoPlay.atualizar(atividade, ouvinte);
        // When an immediate update is not allowed, or the app is not in the store, the answer is
        // "loja:" plus the reason and the store page opens.
        assertEquals("loja:imediata_nao_permitida", respostas.get(1));
        confereLoja();
        AppUpdateManager.versaoNaLoja = null;
        RalranoPlay.atualizar(atividade, ouvinte);
        assertEquals("loja:java.lang.Exception: app nao esta na loja", respostas.get(2));
        confereLoja();
    }

    @Test
    public void avaliaEmMilissegundos() {
        RalranoPlay.avaliar(atividade, ouvinte);
        // Answers "ok:" followed by one or more digits.
        assertTrue(respostas.get(0).matches("ok:\\d+"));
    }

    @Test
    public void semAtividadeEErro() {
        RalranoPlay.atualizar(null, ouvinte);
        RalranoPlay.avaliar(null, ouvinte);
        // A null activity does not throw: each call answers "erro:sem_atividade" through the
        // listener.
        assertEquals("[erro:sem_atividade, erro:sem_atividade]", respostas.toString());
    }

    @Test
    public void abreAPaginaNoAppDaLoja() {
        RalranoPlay.abrirNaLoja(atividade);
        confereLoja();
    }

    @Test
    public void instaladorGravadoOuVazio() {
        // With no recorded install source the answer is an empty string, not null.
        assertEquals("", RalranoPlay.instalador(atividade));
        shadowOf(atividade.getPackageManager())
                .setInstallSourceInfo("com.ralrano.projectkorven", null, "com.android.vending");
        assertEquals("com.android.vending", RalranoPlay.instalador(atividade));
    }
}
