/*
 * Stand-in for OnWheelChangedListener of the android-spinnerwheel library, which no Maven registry
 * serves: told when the current item of an AbstractWheel changes.
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
