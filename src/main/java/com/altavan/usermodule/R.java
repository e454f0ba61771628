package com.altavan.usermodule;

public final class R {
  private R() {
  }

}
