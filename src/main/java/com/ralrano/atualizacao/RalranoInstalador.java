/*
 * Installs an APK file over this app's own package through a PackageInstaller session on a
 * background thread, and keeps progress in one shared volatile status string that callers poll
 * through estado(). A caller checks podeInstalar, opens abrirPermissao when it returns false, and
 * then calls instalarEmSegundoPlano, which marks the state and starts a thread running instalar.
 * instalar registers a single broadcast receiver once, streams the file into a session and commits
 * it with a PendingIntent for ACAO. The receiver turns each installer status into a state:
 * "confirmar" after it launches the system confirmation screen, "ok" on success, or "erro:"
 * followed by detail.
 */
package com.ralrano.atualizacao;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class RalranoInstalador {

    static final String TAG = "RalranoAtualizacao";
    /**
     * The same action is used for the committed PendingIntent and for the receiver's filter, so
     * the two must match for statuses to arrive.
     */
    static final String ACAO = "com.ralrano.atualizacao.STATUS";
    /**
     * One receiver is shared by all installs; non-null means it is already registered, and this
     * class never unregisters it.
     */
    static BroadcastReceiver receptor;
    /**
     * The install thread and the receiver write it, and UI callers read it; volatile makes each
     * read see the latest write.
     */
    static volatile String estado = "";

    public static String estado() { return estado; }

    /**
     * Below API 26 this returns true without checking; any exception yields false.
     */
    public static boolean podeInstalar(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true;
            return activity.getPackageManager().canRequestPackageInstalls();
        } catch (Exception e) {
            Log.w(TAG, "podeInstalar: " + e);
            return false;
        }
    }

    /**
     * On API 26 and later this opens the unknown-sources screen for this package only, and older
     * versions get the general security settings; failures are only logged.
     */
    public static void abrirPermissao(Activity activity) {
        try {
            Intent it;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName()));
            } else {
                it = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            }
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(it);
        } catch (Exception e) {
            Log.w(TAG, "abrirPermissao: " + e);
        }
    }

    /**
     * Returns false while a copy is under way, and otherwise sets "copiando" before the thread
     * starts so an immediate second call is rejected; the state stays "copiando" until the
     * receiver or an error replaces it.
     */
    public static boolean instalarEmSegundoPlano(final Activity activity, final String caminhoApk) {
        if ("copiando".equals(estado)) return false;
        estado = "copiando";
        new Thread(new Runnable() {
            @Override public void run() { instalar(activity, caminhoApk); }
        }, "RalranoInstalador").start();
        return true;
    }

    /**
     * Runs on the worker thread; any exception is logged, stored as "erro:" plus its message, and
     * abandons a session that is still open.
     */
    static void instalar(Activity activity, String caminhoApk) {
        PackageInstaller.Session sessao = null;
        try {
            // The receiver is registered before the commit so that no status broadcast is missed.
            registrar(activity);
            File apk = new File(caminhoApk);
            if (!apk.exists()) {
                estado = "erro:arquivo sumiu";
                return;
            }
            PackageInstaller pi = activity.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(activity.getPackageName());
            // The declared size must match the bytes written through openWrite below.
            params.setSize(apk.length());
            int id = pi.createSession(params);
            sessao = pi.openSession(id);
            InputStream in = new FileInputStream(apk);
            OutputStream out = sessao.openWrite("ralrano.apk", 0, apk.length());
            try {
                byte[] b = new byte[65536];
                int n;
                while ((n = in.read(b)) > 0) out.write(b, 0, n);
                // fsync makes sure the copied bytes are persisted before the session is committed.
                sessao.fsync(out);
            } finally {
                in.close();
                out.close();
            }
            // setPackage limits the status broadcast to this app.
            Intent it = new Intent(ACAO).setPackage(activity.getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // On API 31 and later the PendingIntent must be mutable so that the installer can add
            // the status extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_MUTABLE;
            // The session id is the request code, so each session gets its own PendingIntent.
            PendingIntent pendente = PendingIntent.getBroadcast(activity, id, it, flags);
            sessao.commit(pendente.getIntentSender());
            // The session is nulled after commit so the catch block never abandons a committed
            // session.
            sessao.close();
            sessao = null;
            Log.i(TAG, "sessao " + id + " enviada ao instalador");
        } catch (Exception e) {
            Log.w(TAG, "instalar: " + e);
            estado = "erro:" + e.getMessage();
            if (sessao != null) try { sessao.abandon(); } catch (Exception ig) { }
        }
    }

    /**
     * synchronized plus the null check ensure a single registration; the receiver is registered on
     * the application context, which lives as long as the static field, and starts screens
     * through the context it is given.
     */
    static synchronized void registrar(final Activity activity) {
        if (receptor != null) return;
        receptor = new BroadcastReceiver() {
            @Override
            public void onReceive(Context contexto, Intent it) {
                // -999 when the extra is absent falls through to the error branch.
                int st = it.getIntExtra(PackageInstaller.EXTRA_STATUS, -999);
                // The installer supplies a confirmation screen; the final status arrives later in
                // another broadcast to this same receiver.
                if (st == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent tela = it.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (tela != null) {
                        tela.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contexto.startActivity(tela);
                        estado = "confirmar";
                    } else {
                        estado = "erro:sem a janela de confirmar";
                    }
                } else if (st == PackageInstaller.STATUS_SUCCESS) {
                    estado = "ok";
                } else {
                    estado = "erro:" + st + " " + it.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                }
                Log.i(TAG, "status " + st + " -> " + estado);
            }
        };
        IntentFilter f = new IntentFilter(ACAO);
        // On API 33 and later the receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.getApplicationContext().registerReceiver(receptor, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.getApplicationContext().registerReceiver(receptor, f);
        }
    }
}
