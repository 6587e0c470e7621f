package pl.melraro.managers.fragmentsswapper;

import androidx.fragment.app.Fragment;

/**
 * Shows one fragment at a time in a container, over the ones it was opened from.
 */
public interface FragmentSwapper {
    Fragment getCurrentFragment();

    void swapFragment(SwapParams swapParams, Fragment fragment);

    void popFragment(PopParams popParams);
}
