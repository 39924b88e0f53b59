/*
 * Stand-in for the Play services listener of a Task's failure.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception falha);
}
