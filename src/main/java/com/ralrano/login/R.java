package com.ralrano.login;

public final class R {
    private R() { }
}
