package com.dorrerex.webrtcview;

public final class R {
  private R() {}
}
