package com.altavan.analytice;

public final class R {
  private R() {}
}
