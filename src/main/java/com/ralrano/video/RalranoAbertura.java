/*
 * Picks the graphics API for the Unity player before it starts. onCreate runs decidir, which reads
 * a forced mode and a failure counter from SharedPreferences, or else asks VKQuality. The result
 * is "vulkan", "gles" or "padrao". That choice and its reason are committed to the same
 * preferences, and the matching flag is kept in _argumento for updateUnityCommandLineArguments to
 * append. The counter goes up before each Vulkan attempt, so openings that leave it raised push
 * later runs to GLES.
 */
package com.ralrano.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.games.vkquality.VKQuality;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Activity de entrada: antes do Unity subir, escolhe entre Vulkan e OpenGL ES
 * e passa o argumento de linha de comando correspondente.
 */
public class RalranoAbertura extends UnityPlayerActivity {
    // Nome do SharedPreferences e as chaves usadas nele.
    public static final String PREFS = "ralrano_video";
    static final String VERSAO = "versao"; // versionCode da última abertura; ao mudar, zera o contador
	static final String	ABRINDO = "abrindo_vulkan"; // aberturas em Vulkan sem ficar de pé
    static final int    FALHAS_PARA_DESISTIR = 2; // aberturas-sem-ficar-de-pé seguidas que valem desistir do Vulkan
    static final String FORCAR = "forcar"; // força um modo: "vulkan" ou "gles"
    static final String ESCOLHA = "escolha"; // modo escolhido: vulkan, gles ou padrao
    static final String MOTIVO = "motivo"; // por que o modo foi escolhido

    private static final String TAG = "RalranoVideo";
    // Argumento extra pra linha de comando do Unity (null quando o Unity escolhe sozinho).
    private String _argumento = null;

    @Override

    protected void onCreate(Bundle estado) {
        // decidir must finish before super.onCreate, which is where the Unity player reads its
        // command line. Any throw, including one from the VKQuality constructor, happens before
        // commit, so nothing is stored and no flag is set.
        try {
			decidir();
        } catch (Throwable erro) {
            // Se a decisão falhar, o Unity escolhe o modo sozinho.
            _argumento = null;
            Log.e(TAG, "decisao falhou, o Unity escolhe: " + erro);
        }
        super.onCreate(estado);
    }

    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        // When decidir failed or picked "padrao", Unity's own line passes through unchanged.
        if (_argumento == null) return cmdLine;
        if (cmdLine == null || cmdLine.isEmpty()) return _argumento;
        // Example: "-a" with "-force-gles" gives "-a -force-gles".
        return cmdLine + " " + _argumento;
    }

    private void decidir() {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor gaveta = prefs.edit();
        long versao = versionCode(); // versão do app agora (-2 se não deu pra ler)

        // Quantas aberturas seguidas em Vulkan não ficaram de pé.
        int falhas = prefs.getInt(ABRINDO, 0);
        // Versão nova: zera o contador.
        if (prefs.getLong(VERSAO, -1) != versao) {
            // The -1 default never equals a real versionCode or -2, so the very first run always
            // lands here. Example: stored 7 and now 8 stores 8 and a zeroed counter, and this run
            // starts with falhas at 0.
            gaveta.putLong(VERSAO, versao);
            gaveta.putInt(ABRINDO, 0);
            falhas = 0;
        }

        String forcado = prefs.getString(FORCAR, ""); // modo forçado, se houver
        String saida; // modo escolhido: vulkan, gles ou padrao
        String motivo; // por que o modo foi escolhido
        boolean respondeu = true; // false só quando o VKQuality não pôde dar resposta

        // A forced "gles" wins over everything. A forced "vulkan" is only checked after the
        // failure limit, so the limit overrides it.
        if ("gles".equals(forcado)) {
            saida = "gles";
            motivo = "lista";
        } else {
            if (falhas >= FALHAS_PARA_DESISTIR) {
                // Muitas aberturas em Vulkan sem ficar de pé: desiste do Vulkan.
                saida = "gles";
                // Example: falhas 2 gives motivo "fechou2".
                motivo = "fechou" + falhas;
            } else if ("vulkan".equals(forcado)) {
                saida = "vulkan";
                motivo = "lista";
            } else { // Pergunta ao VKQuality do Google.
                int resposta = -2;
                boolean rodou = false;
                VKQuality vk = null;
                try {
                    vk = new VKQuality(this);
                    int flags = 0;
                    // Only rc 0 reads GetVkQuality. With rc -2, rodou stays false and the mode
                    // becomes "padrao" without counting a Vulkan attempt.
                    int rc = vk.StartVkQualityWithFlags("", flags);
                    if (rc == 0) { // o VKQuality respondeu
                        resposta = vk.GetVkQuality();
                        rodou = true;
                    } else if (rc != -2) {
                        // Outro código de retorno: deslocado em -1000 pra aparecer no motivo.
						resposta = rc - 1000;
						rodou = true;
                    } // rc == -2: sem resposta do VKQuality
                }
                finally { // sempre desliga o VKQuality; um erro ao iniciar segue adiante
                    try { if (vk != null) vk.StopVkQuality(); } catch (Throwable ignora) {}
                }

                // Traduz a resposta do VKQuality num modo.
                if (!rodou) {
                    saida = "padrao";
                    motivo = "sem-vulkan";
                    // A false respondeu keeps this opening out of the failure counter below.
                    respondeu = false;
                } else if (resposta == 0) {
                    saida = "vulkan";
                    motivo = "google-aparelho";
                } else if (resposta == 1) {
                    saida = "vulkan";
                    motivo = "google-placa";
                } else if (resposta == 2) {
                    saida = "vulkan";
                    motivo = "google-android-novo";
                } else if (resposta == 3) {
                    saida = "gles";
                    motivo = "google-android-velho";
                } else if (resposta == 4) {
                    saida = "gles";
                    motivo = "google-driver-velho";
			    } else if (resposta == 6) {
                    saida = "gles";
                    motivo = "google-placa-ruim";
                } else if (resposta == 5) {
                    saida = "padrao";
                    motivo = "google-desconhecido";
                } else {
                    saida = "padrao";
                    // Example: rc -3 becomes resposta -1003, giving motivo "google-erro-1003".
                    motivo = "google-erro" + resposta;
                }
            }
        }
        // The attempt is counted before Unity starts, so an opening that dies during startup has
        // already raised the counter. Example: falhas 1 with "vulkan" stores 2, and the next run
        // sees 2 and switches to "gles".
        if ("vulkan".equals(saida) || ("padrao".equals(saida) && respondeu)) {
            // Conta esta abertura como tentativa de Vulkan; se não ficar de pé, soma pra desistir.
            gaveta.putInt(ABRINDO, falhas + 1);
        }

        gaveta.putString(ESCOLHA, saida);
        gaveta.putString(MOTIVO, motivo);
        // commit writes synchronously, so the raised counter is on disk before the player starts.
        gaveta.commit();

        // "padrao" não passa argumento: o Unity escolhe.
        if ("gles".equals(saida)) _argumento = "-force-gles";
        else if ("vulkan".equals(saida)) _argumento = "-force-vulkan";
        else _argumento = null;

        // falhas here is the value read at the start, after any version reset, not the value just
        // stored.
        Log.i(TAG, "modo de video: " + saida + " (" + motivo + ") · Android " + Build.VERSION.SDK_INT
                + " · " + Build.MODEL + " · aberturas em Vulkan sem ficar de pe: " + falhas);
    }

    // versionCode do app; -2 se não der pra ler.
    private long versionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // getLongVersionCode exists only from API 28; older systems have only the int
            // versionCode field.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Throwable erro) {
            // A failed read returns -2, and that value is also stored as VERSAO. Runs that keep
            // failing to read it therefore match each other and don't reset the counter.
            return -2;
        }
    }
}
