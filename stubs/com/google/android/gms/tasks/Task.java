/*
 * Stand-in for the Play services Task. A Task is finished when it is made: it holds a result or an
 * exception, and each listener is called at once.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T resultado;
    private final Exception falha;

    public Task(T resultado, Exception falha) {
        this.resultado = resultado;
        this.falha = falha;
    }

    public boolean isSuccessful() { return falha == null; }

    public T getResult() { return resultado; }

    public Exception getException() { return falha; }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> ouvinte) {
        if (falha == null) ouvinte.onSuccess(resultado);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener ouvinte) {
        if (falha != null) ouvinte.onFailure(falha);
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> ouvinte) {
        ouvinte.onComplete(this);
        return this;
    }
}
