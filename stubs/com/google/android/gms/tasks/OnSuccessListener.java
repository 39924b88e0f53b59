/*
 * Stand-in for the Play services listener of a Task's result.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T resultado);
}
