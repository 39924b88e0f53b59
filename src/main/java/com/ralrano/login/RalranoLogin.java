/*
 * Signs in with a Google account through Credential Manager and passes the ID token, display name
 * and id to a two-method callback; it also keeps a crash report in a file. entrar builds and sends
 * the request on the UI thread, and results arrive on the single FUNDO thread, which sair also
 * uses. Every outcome reaches Resposta exactly once through ok or erro, and any exception thrown
 * by the callback is contained. instalarCaptura chains a default uncaught-exception handler that
 * overwrites ralrano_falha.txt in the app's files directory; ultimaFalha reads that file and
 * apagarFalha deletes it.
 */
package com.ralrano.login;

import android.app.Activity;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class RalranoLogin {

    /**
     * ok receives the token, the display name (empty when absent) and the id; erro receives a
     * short reason code or exception text.
     */
    public interface Resposta {
        void ok(String tokenGoogle, String nome, String identificador);
        void erro(String motivo);
    }

    /**
     * All Credential Manager callbacks run here one at a time, so Resposta methods are called off
     * the UI thread.
     */
    private static final Executor FUNDO = Executors.newSingleThreadExecutor();

    private RalranoLogin() { }

    /** Entrega o resultado; se a entrega falhar, avisa pelo erro. */
    private static void ok(Resposta r, String token, String nome, String login) {
        try { r.ok(token, nome, login); }
        catch (Throwable t) { erro(r, "falha_ao_entregar: " + t); }
    }

    /**
     * Anything thrown by r.erro is swallowed so it never escapes into the executor thread.
     */
    private static void erro(Resposta r, String motivo) {
        try { r.erro(motivo); } catch (Throwable t) { }
    }

    /**
     * Guarded by the synchronized installer; it is set only when a handler was actually installed.
     */
    private static boolean capturaInstalada = false;

    /**
     * A null activity returns without setting the flag, so a later call can still install the
     * handler.
     */
    public static synchronized void instalarCaptura(final Activity atividade) {
        if (capturaInstalada || atividade == null) return;
        capturaInstalada = true;
        final File arquivo = new File(atividade.getFilesDir(), "ralrano_falha.txt");
        // The previous handler is captured before it is replaced so that the crash still reaches
        // it afterwards.
        final Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override public void uncaughtException(Thread t, Throwable e) {
                try {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    // append=false means only the most recent crash is kept.
                    FileWriter fw = new FileWriter(arquivo, false);
                    fw.write("thread " + t.getName() + " | android " + Build.VERSION.RELEASE
                        + " | " + Build.MANUFACTURER + " " + Build.MODEL + "\n" + sw);
                    fw.close();
                } catch (Throwable ig) { }
                if (anterior != null) anterior.uncaughtException(t, e);
            }
        });
    }

    /** Le ate 4000 bytes do ultimo registro de falha. */
    public static String ultimaFalha(Activity atividade) {
        try {
            File a = new File(atividade.getFilesDir(), "ralrano_falha.txt");
            if (!a.exists()) return "";
            // The read is capped at 4000 bytes, and one read may return fewer; a missing file, an
            // empty file or any error gives "".
            int n = (int) Math.min(a.length(), 4000);
            byte[] b = new byte[n];
            FileInputStream fi = new FileInputStream(a);
            int lidos = fi.read(b);
            fi.close();
            return lidos > 0 ? new String(b, 0, lidos, "UTF-8") : "";
        } catch (Throwable ig) {
            return "";
        }
    }

    public static void apagarFalha(Activity atividade) {
        // The result of delete is ignored, so a missing file is not an error.
        try { new File(atividade.getFilesDir(), "ralrano_falha.txt").delete(); }
        catch (Throwable ig) { }
    }

    /**
     * automatico=true  -> so contas ja autorizadas, com selecao automatica.
     * automatico=false -> mostra as contas do Google para escolher.
     */
    public static void entrar(final Activity atividade, final String idDoClienteWeb,
                              final boolean automatico, final Resposta r) {
        atividade.runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    final GetCredentialRequest requisicao;
                    // Automatic mode accepts only accounts that already authorized this client,
                    // with auto-selection on; when none qualifies, onError usually receives
                    // NoCredentialException, which is reported as "sem_conta".
                    if (automatico) {
                        GetGoogleIdOption op = new GetGoogleIdOption.Builder()
                            .setFilterByAuthorizedAccounts(true).setAutoSelectEnabled(true)
                            .setServerClientId(idDoClienteWeb).build();
                        requisicao = new GetCredentialRequest.Builder().addCredentialOption(op).build();
                    } else {
                        // In both modes idDoClienteWeb is the server client id that the returned
                        // token is issued for.
                        GetSignInWithGoogleOption op = new GetSignInWithGoogleOption.Builder(idDoClienteWeb).build();
                        requisicao = new GetCredentialRequest.Builder().addCredentialOption(op).build();
                    }
                    CredentialManager.create(atividade).getCredentialAsync(
                        atividade, requisicao, new CancellationSignal(), FUNDO,
                        new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                            @Override public void onResult(GetCredentialResponse resultado) {
                                try {
                                    Credential c = resultado.getCredential();
                                    // Only a CustomCredential of the Google ID token type is
                                    // accepted; anything else is reported with its type, or with
                                    // "nulo" when there is no credential.
                                    if (!(c instanceof CustomCredential)
                                            || !GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(c.getType())) {
                                        erro(r, "tipo_inesperado: " + (c != null ? c.getType() : "nulo"));
                                        return;
                                    }
                                    GoogleIdTokenCredential g;
                                    // A parse failure becomes "token_invalido" and returns before
                                    // ok is called.
                                    try { g = GoogleIdTokenCredential.createFrom(c.getData()); }
                                    catch (Throwable t) { erro(r, "token_invalido: " + t.getMessage()); return; }
                                    ok(r, g.getIdToken(),
                                        g.getDisplayName() != null ? g.getDisplayName() : "", g.getId());
                                } catch (Throwable t) { erro(r, "falha_no_resultado: " + t); }
                            }
                            @Override public void onError(GetCredentialException e) {
                                try {
                                    // Cancellation maps to "cancelado" and a missing account maps
                                    // to "sem_conta"; other errors give the class simple name and
                                    // the message.
                                    if (e instanceof GetCredentialCancellationException) { erro(r, "cancelado"); return; }
                                    if (e instanceof NoCredentialException) { erro(r, "sem_conta"); return; }
                                    erro(r, e.getClass().getSimpleName() + ": " + e.getMessage());
                                } catch (Throwable t) { }
                            }
                        });
                } catch (Throwable t) { erro(r, "falha: " + t); }
            }
        });
    }

    /** Limpa o estado de credencial salvo. */
    public static void sair(Activity atividade) {
        try {
            // The clear runs asynchronously on FUNDO; its result and its errors are both ignored,
            // so the caller gets no confirmation.
            CredentialManager.create(atividade).clearCredentialStateAsync(
                new ClearCredentialStateRequest(), new CancellationSignal(), FUNDO,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override public void onResult(Void v) { }
                    @Override public void onError(ClearCredentialException e) { }
                });
        } catch (Throwable t) { }
    }
}
