package com.dorrerex.webrtcmodule;

public final class R {
    private R() {
    }
}
