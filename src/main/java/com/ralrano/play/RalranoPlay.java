/*
 * Provides in-app update, in-app review, a store-page opener and an install-source lookup, each
 * answering through Resposta with one string whose prefix names the outcome. atualizar and avaliar
 * move to the UI thread, start asynchronous Play Core tasks and answer from their listeners.
 * atualizar falls back to abrirNaLoja whenever an immediate update cannot start, and abrirNaLoja
 * tries the Play Store app first and the web page second. instalador is synchronous and picks the
 * package-manager call by SDK level. Failures become result strings or an empty string, never
 * thrown exceptions.
 */
package com.ralrano.play;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Avaliacao in-app (Play Core Review) e atualizacao in-app (Play Core Update).
 *  Resposta por ouvinte {@link Resposta}, erro encapsulado na propria String. */
public final class RalranoPlay {

    private RalranoPlay() {}

    /**
     * Each call of atualizar or avaliar answers at most once, and never if a task does not
     * complete.
     */
    public interface Resposta { void fim(String resultado); }

    /** Codigo de pedido do fluxo de atualizacao. */
    private static final int PEDIDO = 4171;

    /**
     * A null listener is allowed, and anything the listener throws is swallowed.
     */
    private static void responder(Resposta r, String msg) {
        if (r != null) try { r.fim(msg); } catch (Throwable ignorada) {}
    }

    /** "fluxo" se pediu a atualizacao imediata, "loja:<motivo>" se abriu a pagina na
     *  Loja, "sem_atualizacao:<disponibilidade>" sem atualizacao, "erro:sem_atividade"
     *  sem Activity. */
    public static void atualizar(final Activity a, final Resposta resposta) {
        // Only this null case answers synchronously; every other answer comes later from the UI
        // thread or a task listener.
        if (a == null) { responder(resposta, "erro:sem_atividade"); return; }
        a.runOnUiThread(new Runnable() { public void run() {
        try {
            final com.google.android.play.core.appupdate.AppUpdateManager gerenciador =
                com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(a);
            com.google.android.gms.tasks.Task<com.google.android.play.core.appupdate.AppUpdateInfo> tarefa =
                gerenciador.getAppUpdateInfo();
            tarefa.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo>() {
                public void onSuccess(com.google.android.play.core.appupdate.AppUpdateInfo info) {
                    int disponibilidade = info.updateAvailability();
                    // An update already in progress counts as available, so an interrupted
                    // immediate update is resumed by the same flow.
                    boolean haAtualizacao =
                        disponibilidade == com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
                        || disponibilidade == com.google.android.play.core.install.model.UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
                    // Only the immediate type is tried; flexible updates are never requested.
                    if (haAtualizacao && info.isUpdateTypeAllowed(com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE)) {
                        try {
                            gerenciador.startUpdateFlowForResult(info, a,
                                com.google.android.play.core.appupdate.AppUpdateOptions
                                    .newBuilder(com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE).build(),
                                PEDIDO);
                            // "fluxo" means the flow was started, not that the update was
                            // installed.
                            responder(resposta, "fluxo");
                        } catch (Throwable falha) {
                            abrirNaLoja(a);
                            responder(resposta, "loja:" + falha);
                        }
                    } else if (haAtualizacao) {
                        // Ha atualizacao mas a in-app imediata nao e permitida: vitrine.
                        abrirNaLoja(a);
                        responder(resposta, "loja:imediata_nao_permitida");
                    } else {
                        // Sem atualizacao disponivel.
                        // The result string after "sem_atualizacao:" is the raw numeric
                        // availability from the library.
                        responder(resposta, "sem_atualizacao:" + disponibilidade);
                    }
                }
            });
            // Only one of the success and failure listeners runs for the task.
            tarefa.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                public void onFailure(Exception falha) {
                    // A consulta falhou: cai na vitrine.
                    abrirNaLoja(a);
                    responder(resposta, "loja:" + falha);
                }
            });
        } catch (Throwable falha) {
            // SDK lancou na entrada: vitrine.
            abrirNaLoja(a);
            // Covers exceptions thrown synchronously by the factory or getAppUpdateInfo; the
            // exception text follows the colon.
            responder(resposta, "loja:" + falha);
        }
        } });
    }

    /** Abre a pagina desta app no app da Play Store (market://); se falhar,
     *  abre a pagina na web (https://). */
    public static void abrirNaLoja(final Activity a) {
        if (a == null) return;
        String pacote = a.getPackageName();
        try {
            Intent vitrine = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pacote));
            // Restricting the intent to the Play Store package makes startActivity throw when that
            // app is absent, which sends control to the web fallback.
            vitrine.setPackage("com.android.vending");
            // NEW_TASK opens the store in its own task, separate from this activity's stack.
            vitrine.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            a.startActivity(vitrine);
        } catch (Throwable ignorada) {
            // market:// nao resolveu: vitrine na web, sem derrubar.
            try {
                Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pacote));
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no browser handles the link either, nothing happens and no error reaches the
                // caller.
                a.startActivity(web);
            } catch (Throwable morta) {}
        }
    }

    /** "ok:<ms>" apos o fluxo de avaliacao, "erro:sem_atividade" sem Activity,
     *  ou "erro:<msg>". */
    public static void avaliar(final Activity a, final Resposta resposta) {
        if (a == null) { responder(resposta, "erro:sem_atividade"); return; }
        a.runOnUiThread(new Runnable() { public void run() {
        try {
            final com.google.android.play.core.review.ReviewManager gerenciador =
                com.google.android.play.core.review.ReviewManagerFactory.create(a);
            gerenciador.requestReviewFlow().addOnCompleteListener(
                new com.google.android.gms.tasks.OnCompleteListener<com.google.android.play.core.review.ReviewInfo>() {
                public void onComplete(com.google.android.gms.tasks.Task<com.google.android.play.core.review.ReviewInfo> tarefa) {
                    if (!tarefa.isSuccessful()) { responder(resposta, "erro:" + tarefa.getException()); return; }
                    // The elapsed time is measured from just before launchReviewFlow to its
                    // completion; the library does not tell whether a review was actually shown.
                    final long t0 = System.currentTimeMillis();
                    gerenciador.launchReviewFlow(a, tarefa.getResult()).addOnCompleteListener(
                        new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                        public void onComplete(com.google.android.gms.tasks.Task<Void> fim) {
                            // "ok" is sent whether or not this second task succeeded.
                            responder(resposta, "ok:" + (System.currentTimeMillis() - t0));
                        }
                    });
                }
            });
        } catch (Throwable falha) { responder(resposta, "erro:" + falha); }
        } });
    }

    /** Pacote de quem instalou esta app, ou "" se desconhecido ou em falha. */
    public static String instalador(final Activity a) {
        if (a == null) return "";
        try {
            android.content.pm.PackageManager pm = a.getPackageManager();
            // API 30 and above use getInstallSourceInfo; older levels use getInstallerPackageName.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                String instalou = pm.getInstallSourceInfo(a.getPackageName()).getInstallingPackageName();
                return instalou == null ? "" : instalou;
            }
            String origem = pm.getInstallerPackageName(a.getPackageName());
            // A null installer or any exception, such as an unknown package, gives "".
            return origem == null ? "" : origem;
        } catch (Throwable falha) { return ""; }
    }
}
