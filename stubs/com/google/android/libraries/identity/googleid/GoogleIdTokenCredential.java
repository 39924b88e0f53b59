/*
 * Stand-in for Google ID's credential: the account's id, its display name and an ID token, kept
 * in the credential's data Bundle. createFrom reads them back and throws when the token is
 * missing. The token is plain text; nothing is signed.
 */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public final class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    public GoogleIdTokenCredential(String id, String token, String nome) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, dados(id, token, nome));
    }

    private static Bundle dados(String id, String token, String nome) {
        Bundle dados = new Bundle();
        dados.putString("id", id);
        dados.putString("token", token);
        dados.putString("nome", nome);
        return dados;
    }

    public static GoogleIdTokenCredential createFrom(Bundle dados) {
        String token = dados.getString("token");
        if (token == null) throw new IllegalArgumentException("sem token de ID");
        return new GoogleIdTokenCredential(dados.getString("id"), token, dados.getString("nome"));
    }

    public String getId() { return getData().getString("id"); }

    public String getIdToken() { return getData().getString("token"); }

    public String getDisplayName() { return getData().getString("nome"); }
}
