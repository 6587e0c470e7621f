package pl.melraro.managers.fragmentsswapper;

/**
 * The host of a swapper; it is asked for its first screen when the container holds none.
 */
public interface ScreenManager {
    void onMainScreenRequested();
}
