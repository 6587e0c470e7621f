package pl.melraro.managers.fragmentsswapper;

import androidx.fragment.app.Fragment;

public interface OnFragmentSwapperListener {
    /**
     * A fragment became the current one: it was swapped in, uncovered by a pop, restored or
     * resumed.
     */
    void onFragmentEntered(FragmentSwapper fragmentSwapper, Fragment fragment);

    /**
     * The last fragment was asked to go, so the host should close.
     */
    void onCloseRequested(FragmentSwapper fragmentSwapper);
}
