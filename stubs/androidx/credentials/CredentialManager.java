/*
 * Stand-in for Credential Manager with the Google accounts of a device. The accounts are a list
 * (address and display name) that stays empty until the example or a test adds one. The account
 * chooser picks the first account and signs it in for the server client id; with no account, the
 * person can only close the sheet. A request filtered to authorized accounts gets the account
 * signed in for that client id. Answers arrive on the executor that the caller gives.
 */
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class CredentialManager {

    /** Contas Google do aparelho: endereco para nome, na ordem em que entraram. */
    public static final Map<String, String> contas = new LinkedHashMap<>();
    /** Conta que entrou para cada id de cliente do servidor. */
    private static final Map<String, String> entradas = new HashMap<>();

    private CredentialManager() { }

    public static CredentialManager create(Context contexto) { return new CredentialManager(); }

    public void getCredentialAsync(Context contexto, final GetCredentialRequest pedido,
            CancellationSignal cancelar, Executor executor,
            final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> retorno) {
        executor.execute(new Runnable() {
            @Override public void run() {
                CredentialOption opcao = pedido.opcoes.get(0);
                String cliente;
                String conta;
                if (opcao instanceof GetSignInWithGoogleOption) {
                    cliente = ((GetSignInWithGoogleOption) opcao).getServerClientId();
                    if (contas.isEmpty()) {
                        retorno.onError(new GetCredentialCancellationException("folha fechada"));
                        return;
                    }
                    conta = contas.keySet().iterator().next();
                    entradas.put(cliente, conta);
                } else {
                    cliente = ((GetGoogleIdOption) opcao).getServerClientId();
                    conta = entradas.get(cliente);
                    if (!contas.containsKey(conta)) {
                        retorno.onError(new NoCredentialException("nenhuma conta autorizada"));
                        return;
                    }
                }
                String token = "cliente=" + cliente + ";conta=" + conta;
                retorno.onResult(new GetCredentialResponse(
                        new GoogleIdTokenCredential(conta, token, contas.get(conta))));
            }
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest pedido,
            CancellationSignal cancelar, Executor executor,
            final CredentialManagerCallback<Void, ClearCredentialException> retorno) {
        executor.execute(new Runnable() {
            @Override public void run() {
                entradas.clear();
                retorno.onResult(null);
            }
        });
    }
}
