package games.my.heart.anrwatchdog;

public final class R {
    private R() {
    }
}
