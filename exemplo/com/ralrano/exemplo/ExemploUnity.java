/*
 * Does the part of the game's C# scripts, which are not in this repository. It opens the launcher
 * activity that the manifest declares three times, so that the graphics choice and its counter
 * show, then calls each plug-in with the current activity and prints every answer. Where the
 * person or the system acts (granting the install permission, confirming the install, crashing a
 * thread), the example plays that part through Robolectric. Its inputs are -D properties, each
 * with a default; the README lists them.
 */
package com.ralrano.exemplo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.credentials.CredentialManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.ralrano.atualizacao.RalranoInstalador;
import com.ralrano.atualizacao.SessaoDoSistema;
import com.ralrano.login.RalranoLogin;
import com.ralrano.play.RalranoCompras;
import com.ralrano.play.RalranoPlay;
import com.ralrano.video.RalranoAbertura;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs under Robolectric with SessaoDoSistema as the shadow of PackageInstaller.Session, so the
 * commit in instalar reports a pending user action and keeps the status sender instead of
 * finishing at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SessaoDoSistema.class)
public class ExemploUnity {

    /**
     * System.getProperty returns the default only when the property is absent, so a property set
     * to an empty string stays empty; instalar and play read an empty value as the cue to use
     * their built-in choice.
     */
    private static String propriedade(String nome, String padrao) {
        return System.getProperty(nome, padrao);
    }

    /**
     * Runs the tasks queued on the main looper, so statuses and answers posted to the main thread
     * reach their listeners before the next print.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Null prints as "nada"; otherwise action, data string and target package are joined, and any
     * unset part shows as null.
     */
    private static String descrever(Intent it) {
        return it == null ? "nada" : it.getAction() + " " + it.getDataString() + " pacote=" + it.getPackage();
    }

    /** Abre a atividade de entrada que o manifesto declara, como o Android faz. */
    private static Activity abrirPeloLauncher() throws Exception {
        // Resolves the ACTION_MAIN and CATEGORY_LAUNCHER entry of this package through the package
        // manager instead of naming a class, so the example opens whichever activity the manifest
        // marks as launcher.
        Intent lancar = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lancar, 0);
        // asSubclass throws ClassCastException if the resolved entry is not an Activity, and a
        // null info throws before that.
        Class<? extends Activity> classe = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // create() alone is enough for the choice to be stored and the Unity line logged, which
        // RalranoAberturaTest relies on too.
        Activity atividade = Robolectric.buildActivity(classe, lancar).create().get();
        SharedPreferences prefs = atividade.getSharedPreferences(RalranoAbertura.PREFS, 0);
        // The last line under the tag Unity is the command line that this opening produced;
        // get(size - 1) throws if nothing was logged.
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        // abrindo_vulkan falls back to 0, so an absent counter prints as 0.
        System.out.println("[video] " + info.activityInfo.name + ": escolha=" + prefs.getString("escolha", null)
                + " motivo=" + prefs.getString("motivo", null)
                + " abrindo_vulkan=" + prefs.getInt("abrindo_vulkan", 0)
                + " | Unity " + unity.get(unity.size() - 1).msg);
        return atividade;
    }

    @Test
    public void rodar() throws Exception {
        // commit() writes synchronously, so the forced choice is in place before the first
        // activity is created; without -Dforcar an empty string is stored.
        RuntimeEnvironment.getApplication().getSharedPreferences(RalranoAbertura.PREFS, 0).edit()
                .putString("forcar", propriedade("forcar", "")).commit();
        // The three openings show the counter moving: per RalranoAberturaTest, with forcar=vulkan
        // it reads 1 and then 2, and the third opening falls back to gles with motivo fechou2;
        // only the third activity is kept.
        abrirPeloLauncher();
        abrirPeloLauncher();
        Activity atividade = abrirPeloLauncher();

        instalar(atividade);
        entrar(atividade);
        falhar(atividade);
        comprar(atividade);
        play(atividade);
    }

    private static void instalar(Activity atividade) throws Exception {
        // With no apk given, a 4096-byte all-zero file in the cache directory gives the session
        // copy an existing file to read.
        String apk = propriedade("apk", "");
        if (apk.isEmpty()) {
            File arquivo = new File(atividade.getCacheDir(), "exemplo.apk");
            FileOutputStream saida = new FileOutputStream(arquivo);
            saida.write(new byte[4096]);
            saida.close();
            apk = arquivo.getPath();
        }
        // Printed before and after the grant, so the two lines show the change;
        // RalranoInstaladorTest expects false and then true.
        System.out.println("[instalador] podeInstalar: " + RalranoInstalador.podeInstalar(atividade));
        RalranoInstalador.abrirPermissao(atividade);
        // Pops the Intent that abrirPermissao started: the unknown-sources settings screen for
        // this package.
        System.out.println("[instalador] abrirPermissao abriu: " + descrever(shadowOf(atividade).getNextStartedActivity()));
        // A pessoa concede a permissao na tela de configuracoes.
        shadowOf(atividade.getPackageManager()).setCanRequestPackageInstalls(true);
        System.out.println("[instalador] podeInstalar: " + RalranoInstalador.podeInstalar(atividade));
        // Returns true when a copy starts; a second call while a copy is under way returns false.
        System.out.println("[instalador] instalarEmSegundoPlano(" + apk + "): "
                + RalranoInstalador.instalarEmSegundoPlano(atividade, apk));
        // Read right after the start, estado is "copiando" while the install thread copies.
        System.out.println("[instalador] estado: " + RalranoInstalador.estado());
        // esperarCopia idles the main looper every 10 ms, for up to 500 tries, until estado leaves
        // "copiando": that gives "confirmar" once the pending status arrives, or "erro:..." when
        // the file cannot be read.
        System.out.println("[instalador] estado: " + SessaoDoSistema.esperarCopia());
        // The confirmation screen comes from the EXTRA_INTENT of the pending status; when the copy
        // failed nothing was started and the final step is skipped.
        Intent tela = shadowOf(atividade).getNextStartedActivity();
        if (tela != null) {
            System.out.println("[instalador] tela aberta: " + descrever(tela));
            // A pessoa confirma, e o sistema instala.
            SessaoDoSistema.enviar(PackageInstaller.STATUS_SUCCESS, null);
            // The final status goes through the saved sender and only reaches RalranoInstalador
            // once the looper runs; estado then reads "ok".
            idle();
            System.out.println("[instalador] estado: " + RalranoInstalador.estado());
        }
    }

    private static void entrar(Activity atividade) throws Exception {
        // contas is a comma list of email:name; split(":", 2) keeps any later colon in the name, a
        // missing name becomes empty, and an empty email is skipped, so the default adds one
        // account, Ana.
        for (String conta : propriedade("contas", "ana@exemplo.com:Ana").split(",")) {
            String[] partes = conta.split(":", 2);
            if (!partes[0].isEmpty()) CredentialManager.contas.put(partes[0], partes.length > 1 ? partes[1] : "");
        }
        String cliente = propriedade("cliente", "exemplo.apps.googleusercontent.com");
        // Each print waits up to 10 seconds for the next answer; poll returns null on timeout, so
        // a missing answer prints as null.
        final BlockingQueue<String> fila = new LinkedBlockingQueue<>();
        RalranoLogin.Resposta resposta = new RalranoLogin.Resposta() {
            @Override public void ok(String token, String nome, String id) {
                fila.add("ok token=" + token + " nome=" + nome + " id=" + id);
            }
            @Override public void erro(String motivo) { fila.add("erro " + motivo); }
        };
        // The third argument picks the automatic path: per RalranoLoginTest, after a chosen
        // sign-in the automatic call answers with the same account, and after sair it answers erro
        // sem_conta.
        RalranoLogin.entrar(atividade, cliente, false, resposta);
        System.out.println("[login] escolha: " + fila.poll(10, TimeUnit.SECONDS));
        RalranoLogin.entrar(atividade, cliente, true, resposta);
        System.out.println("[login] automatico: " + fila.poll(10, TimeUnit.SECONDS));
        RalranoLogin.sair(atividade);
        RalranoLogin.entrar(atividade, cliente, true, resposta);
        System.out.println("[login] automatico depois de sair: " + fila.poll(10, TimeUnit.SECONDS));
    }

    private static void falhar(Activity atividade) throws Exception {
        // The capture must be installed before the thread dies, so its uncaught exception is
        // stored where ultimaFalha reads it.
        RalranoLogin.instalarCaptura(atividade);
        Thread t = new Thread(new Runnable() {
            @Override public void run() { throw new IllegalStateException("falha de exemplo"); }
        }, "exemplo-que-cai");
        t.start();
        // The uncaught handler runs on the dying thread, so join also waits for the report to be
        // written.
        t.join();
        System.out.println("[falha] ultimaFalha:\n" + RalranoLogin.ultimaFalha(atividade));
        RalranoLogin.apagarFalha(atividade);
        // After apagarFalha the report reads as an empty string, which the quotes make visible.
        System.out.println("[falha] depois de apagarFalha: \"" + RalranoLogin.ultimaFalha(atividade) + "\"");
    }

    private static void comprar(Activity atividade) {
        // Each ';' entry is id|price text|price in micros|currency, e.g. moedas at 4990000 micros
        // is 4.99 BRL; entries without exactly four fields are skipped, and a non-numeric micros
        // throws NumberFormatException.
        for (String item : propriedade("catalogo", "moedas|R$ 4,99|4990000|BRL;espada|R$ 9,90|9900000|BRL").split(";")) {
            String[] p = item.split("\\|");
            if (p.length == 4) BillingClient.catalogo.put(p[0], new ProductDetails(p[0], p[1], Long.parseLong(p[2]), p[3]));
        }
        // Every result comes to this one listener as a type and a JSON text, printed unchanged.
        RalranoCompras.conectar(atividade, new RalranoCompras.Resposta() {
            @Override public void evento(String tipo, String dados) {
                System.out.println("[compras] " + tipo + " " + dados);
            }
        });
        // The connection finishes only when the looper runs; per RalranoComprasTest, precos called
        // before that answers erro "sem conexao".
        idle();
        // escudo has no catalogue entry, so it is left out of the prices answer.
        RalranoCompras.precos(propriedade("ids", "moedas,espada,escudo"));
        // comprar needs the price loaded by precos; without a paying sheet the answer is cancelou.
        RalranoCompras.comprar(atividade, propriedade("comprar", "moedas"), "conta-exemplo");
        idle();
        // pendentes answers lista with the total of the account's purchases.
        RalranoCompras.pendentes();
    }

    private static void play(Activity atividade) {
        String versao = propriedade("versaoNaLoja", "2");
        // An empty value means the app is not in the store; a non-numeric value throws
        // NumberFormatException. Per RalranoPlayTest, 2 gives "fluxo" and 1 gives
        // "sem_atualizacao:1".
        AppUpdateManager.versaoNaLoja = versao.isEmpty() ? null : Long.valueOf(versao);
        RalranoPlay.Resposta resposta = new RalranoPlay.Resposta() {
            @Override public void fim(String resultado) { System.out.println("[play] " + resultado); }
        };
        RalranoPlay.atualizar(atividade, resposta);
        RalranoPlay.avaliar(atividade, resposta);
        RalranoPlay.abrirNaLoja(atividade);
        Intent aberta;
        // Drains every Intent that the three calls started, until getNextStartedActivity returns
        // null.
        while ((aberta = shadowOf(atividade).getNextStartedActivity()) != null) {
            System.out.println("[play] aberta: " + descrever(aberta));
        }
        // instalador is the recorded install source, an empty string when none is recorded.
        System.out.println("[play] instalador: \"" + RalranoPlay.instalador(atividade) + "\"");
    }
}
