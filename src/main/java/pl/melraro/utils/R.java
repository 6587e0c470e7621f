package pl.melraro.utils;

public final class R {
  private R() {

  }
}
