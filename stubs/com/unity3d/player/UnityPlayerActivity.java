/*
 * Stand-in for Unity's player activity. onCreate takes the command line that Unity was launched
 * with (the launching Intent's "unity" extra), passes it through updateUnityCommandLineArguments
 * and logs the line that results. There is no player and no rendering.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle estado) {
        super.onCreate(estado);
        String linha = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        Log.i("Unity", "linha de comando: " + linha);
    }

    /** Subclasses append their own flags; the engine's line passes unchanged. */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
