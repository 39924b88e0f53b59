/*
 * Tests of the Google sign-in and the crash report, through the Credential Manager stand-in and
 * the app's files directory.
 */
package com.ralrano.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.credentials.CredentialManager;

import com.ralrano.video.RalranoAbertura;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RalranoLoginTest {

    private RalranoAbertura atividade;

    /** Guarda cada resposta como texto, na ordem em que chegam. */
    private static class Fila implements RalranoLogin.Resposta {
        /**
         * proxima waits up to 5 seconds, so a missing answer fails the assertion with null instead
         * of hanging the test.
         */
        final BlockingQueue<String> respostas = new LinkedBlockingQueue<>();
        @Override public void ok(String token, String nome, String id) {
            respostas.add("ok " + token + " " + nome + " " + id);
        }
        /**
         * erro answers are stored as the bare reason, so they compare directly with "sem_conta" or
         * "cancelado".
         */
        @Override public void erro(String motivo) { respostas.add(motivo); }
        String proxima() throws InterruptedException { return respostas.poll(5, TimeUnit.SECONDS); }
    }

    @Before
    public void abrir() {
        // contas is static and outlives each test, so it is emptied before each one.
        CredentialManager.contas.clear();
        atividade = Robolectric.buildActivity(RalranoAbertura.class).create().get();
    }

    @Test
    public void entraPelaEscolhaFicaAutorizadaESai() throws Exception {
        CredentialManager.contas.put("ana@exemplo.com", "Ana");
        Fila fila = new Fila();
        RalranoLogin.entrar(atividade, "web-1", false, fila);
        // ok gives token, name and id: the token here is "cliente=<client id>;conta=<email>", and
        // the id is the email.
        assertEquals("ok cliente=web-1;conta=ana@exemplo.com Ana ana@exemplo.com", fila.proxima());
        RalranoLogin.entrar(atividade, "web-1", true, fila);
        assertEquals("ok cliente=web-1;conta=ana@exemplo.com Ana ana@exemplo.com", fila.proxima());
        RalranoLogin.sair(atividade);
        RalranoLogin.entrar(atividade, "web-1", true, fila);
        // After sair the automatic path finds no account and answers "sem_conta".
        assertEquals("sem_conta", fila.proxima());
    }

    @Test
    public void semContaCancelaEIdVazioFalha() throws Exception {
        Fila fila = new Fila();
        RalranoLogin.entrar(atividade, "web-1", false, fila);
        assertEquals("cancelado", fila.proxima());
        // An empty client id is reported as "falha: " followed by an IllegalArgumentException.
        RalranoLogin.entrar(atividade, "", false, fila);
        assertTrue(fila.proxima().startsWith("falha: java.lang.IllegalArgumentException"));
    }

    @Test
    public void falhaDentroDoOkVoltaComoErro() throws Exception {
        CredentialManager.contas.put("ana@exemplo.com", "Ana");
        Fila fila = new Fila() {
            @Override public void ok(String token, String nome, String id) {
                throw new IllegalStateException("quebrou");
            }
        };
        RalranoLogin.entrar(atividade, "web-1", false, fila);
        // An exception thrown from ok comes back through erro as "falha_ao_entregar: " followed by
        // the exception.
        assertEquals("falha_ao_entregar: java.lang.IllegalStateException: quebrou", fila.proxima());
    }

    private static void quebrar(final String mensagem) throws InterruptedException {
        // The thread dies with an uncaught exception; join waits until the capture installed by
        // the test has run.
        Thread t = new Thread(new Runnable() {
            @Override public void run() { throw new IllegalStateException(mensagem); }
        });
        t.start();
        t.join();
    }

    @Test
    public void guardaSoAUltimaFalhaAte4000BytesEApaga() throws Exception {
        RalranoLogin.instalarCaptura(atividade);
        quebrar("primeira");
        assertTrue(RalranoLogin.ultimaFalha(atividade).contains("primeira"));
        // A 5000-character message of 'x' exceeds the limit: the stored report is cut to exactly
        // 4000 characters and replaces the earlier one, so "primeira" is gone.
        quebrar(new String(new char[5000]).replace('\0', 'x'));
        String falha = RalranoLogin.ultimaFalha(atividade);
        assertEquals(4000, falha.length());
        assertTrue(!falha.contains("primeira") && falha.contains("xxx"));
        RalranoLogin.apagarFalha(atividade);
        assertEquals("", RalranoLogin.ultimaFalha(atividade));
    }
}
