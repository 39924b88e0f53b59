/*
 * Stand-in for Play Billing's result: a response code and a debug message.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int codigo;

    BillingResult(int codigo) { this.codigo = codigo; }

    public int getResponseCode() { return codigo; }

    public String getDebugMessage() { return ""; }
}
