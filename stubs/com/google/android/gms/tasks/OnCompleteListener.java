/*
 * Stand-in for the Play services listener of a finished Task.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> tarefa);
}
