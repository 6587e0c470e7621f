package pl.com.fenvovex.clockprogramer.shared;

public final class R {
    private R() { }
}
