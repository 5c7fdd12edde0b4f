package com.dorrerex.calendar;

public final class R {
    private R() {
    }
}
