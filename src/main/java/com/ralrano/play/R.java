package com.ralrano.play;

public final class R {
    private R() {}
}
