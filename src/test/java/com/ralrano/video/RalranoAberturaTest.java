/*
 * Tests of the launcher's graphics choice: Robolectric opens RalranoAbertura as Android would, and
 * what it stores in the ralrano_video preferences must agree with the line Unity receives.
 */
package com.ralrano.video;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.games.vkquality.VKQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RalranoAberturaTest {

    /** VKQuality que nao consegue responder (rc -2). */
    @Implements(VKQuality.class)
    public static class VkSemResposta {
        /**
         * Makes the start call return -2; only tests that list this shadow and instrument the
         * vkquality package see it.
         */
        @Implementation
        protected int StartVkQualityWithFlags(String lista, int flags) { return -2; }
    }

    /**
     * The same preferences file that the activity writes, read through the application context.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(RalranoAbertura.PREFS, Context.MODE_PRIVATE);
    }

    /** Abre a atividade com a linha do Unity e devolve a linha que o Unity recebeu. */
    private static String abrir(String linha) {
        // The "unity" extra is the command line Unity passes in; null means no arguments.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), RalranoAbertura.class)
                .putExtra("unity", linha);
        Robolectric.buildActivity(RalranoAbertura.class, it).create();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // The last Unity line with "linha de comando: " removed is the final command line.
        return logs.get(logs.size() - 1).msg.replace("linha de comando: ", "");
    }

    private static void confere(String escolha, String motivo, int abrindo) {
        assertEquals(escolha, prefs().getString(RalranoAbertura.ESCOLHA, null));
        assertEquals(motivo, prefs().getString(RalranoAbertura.MOTIVO, null));
        // ABRINDO falls back to 0, so an absent counter equals 0.
        assertEquals(abrindo, prefs().getInt(RalranoAbertura.ABRINDO, 0));
    }

    @Test
    public void glesForcadoChegaALinhaDoUnity() {
        prefs().edit().putString(RalranoAbertura.FORCAR, "gles").commit();
        // Forcing gles appends -force-gles and counts no attempt, so the counter stays 0.
        assertEquals("-force-gles", abrir(null));
        confere("gles", "lista", 0);
    }

    @Test
    public void limiteDeFalhasVenceVulkanForcado() {
        prefs().edit().putString(RalranoAbertura.FORCAR, "vulkan").commit();
        // Each vulkan opening raises the counter; on the third, with the counter at 2, the choice
        // falls back to gles with motivo fechou2 and the counter stays 2.
        assertEquals("-force-vulkan", abrir(null));
        confere("vulkan", "lista", 1);
        assertEquals("-a -force-vulkan", abrir("-a"));
        confere("vulkan", "lista", 2);
        assertEquals("-a -force-gles", abrir("-a"));
        confere("gles", "fechou2", 2);
    }

    @Test
    public void versaoNovaZeraOContador() {
        // A stored version of 0 is not the current one, so the counter of 5 is reset before this
        // opening counts; VERSAO then reads 1.
        prefs().edit().putLong(RalranoAbertura.VERSAO, 0).putInt(RalranoAbertura.ABRINDO, 5)
                .putString(RalranoAbertura.FORCAR, "vulkan").commit();
        assertEquals("-force-vulkan", abrir(null));
        confere("vulkan", "lista", 1);
        assertEquals(1, prefs().getLong(RalranoAbertura.VERSAO, -1));
    }

    @Test
    public void respostaDoVkQualityContaComoTentativa() {
        // Unforced, the line passes through unchanged, and a VKQuality answer counts as one
        // attempt with motivo google-desconhecido.
        assertEquals("-a", abrir("-a"));
        confere("padrao", "google-desconhecido", 1);
    }

    @Test
    @Config(shadows = VkSemResposta.class, instrumentedPackages = "com.google.android.games.vkquality")
    public void semRespostaDoVkQualityNaoConta() {
        // Return code -2 gives motivo sem-vulkan and leaves the counter at 0.
        assertEquals("-a", abrir("-a"));
        confere("padrao", "sem-vulkan", 0);
    }

    @Test
    public void linhaDoUnityNulaVaziaOuComArgumentos() {
        prefs().edit().putString(RalranoAbertura.FORCAR, "gles").commit();
        RalranoAbertura atividade = Robolectric.buildActivity(RalranoAbertura.class).create().get();
        // null and empty both give only the forced flag; any other line gets the flag after a
        // space.
        assertEquals("-force-gles", atividade.updateUnityCommandLineArguments(null));
        assertEquals("-force-gles", atividade.updateUnityCommandLineArguments(""));
        assertEquals("-a -force-gles", atividade.updateUnityCommandLineArguments("-a"));
    }
}
