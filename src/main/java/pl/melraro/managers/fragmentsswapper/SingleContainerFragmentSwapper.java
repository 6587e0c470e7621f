package pl.melraro.managers.fragmentsswapper;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows fragments one over another in a single container. A fragment added to the back stack
 * hides the current one, which it remembers as the fragment beneath; otherwise it replaces the
 * current one and takes over what was beneath it. The request code and the fragment beneath are
 * kept in the fragment's arguments, so they survive the activity being recreated.
 */
public class SingleContainerFragmentSwapper implements FragmentSwapper {

    private static final String ARG_REQUEST_CODE = "fragmentsswapper_request_code";
    private static final String ARG_BENEATH = "fragmentsswapper_beneath";

    private OnFragmentSwapperListener mOnFragmentSwapperListener;
    private FragmentManager mFragmentManager;
    private int mContentFrame;

    public void setOnFragmentSwapperListener(OnFragmentSwapperListener onFragmentSwapperListener) {
        mOnFragmentSwapperListener = onFragmentSwapperListener;
    }

    /**
     * Takes over the fragments that the fragment manager restored in the container; when there
     * are none, asks the screen manager for its main screen.
     */
    public void initialize(InitializationParams params) {
        mFragmentManager = params.getFragmentManager();
        mContentFrame = params.getContentFrame();
        for (Fragment fragment : mFragmentManager.getFragments()) {
            if (fragment.getId() == mContentFrame && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setFragmentSwapper(this);
            }
        }
        if (getCurrentFragment() == null) {
            params.getScreenManager().onMainScreenRequested();
        }
    }

    /**
     * After a recreation the restored current fragment is reported as entered.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            notifyEntered(getCurrentFragment());
        }
    }

    @Override
    public Fragment getCurrentFragment() {
        return mFragmentManager.findFragmentById(mContentFrame);
    }

    @Override
    public void swapFragment(SwapParams swapParams, Fragment fragment) {
        Fragment current = getCurrentFragment();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        if (swapParams.getRequestCode() != null) {
            args.putInt(ARG_REQUEST_CODE, swapParams.getRequestCode());
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (swapParams.isAnimate()) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (current != null) {
            pause(current);
            Fragment beneath = swapParams.isAddToBackStack() ? current : getBeneath(current);
            if (beneath != null) {
                mFragmentManager.putFragment(args, ARG_BENEATH, beneath);
            }
            if (swapParams.isAddToBackStack()) {
                transaction.hide(current);
            } else {
                transaction.remove(current);
            }
        }
        String name = fragment instanceof FragmentDescriptor ? ((FragmentDescriptor) fragment).getName() : null;
        transaction.add(mContentFrame, fragment, name);
        transaction.commitNow();

        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setFragmentSwapper(this);
        }
        notifyEntered(fragment);
    }

    /**
     * Closes the current fragment and shows the one beneath, handing it the result with the
     * request code the closed one was opened with. With nothing beneath, the host is asked to
     * close instead.
     */
    @Override
    public void popFragment(PopParams popParams) {
        Fragment current = getCurrentFragment();
        Fragment beneath = current != null ? getBeneath(current) : null;
        if (beneath == null) {
            if (mOnFragmentSwapperListener != null) {
                mOnFragmentSwapperListener.onCloseRequested(this);
            }
            return;
        }

        pause(current);
        Bundle args = current.getArguments();
        Integer requestCode = args.containsKey(ARG_REQUEST_CODE) ? args.getInt(ARG_REQUEST_CODE) : null;
        mFragmentManager.beginTransaction().remove(current).show(beneath).commitNow();

        if (beneath instanceof BaseFragment) {
            int resultCode = Activity.RESULT_CANCELED;
            Bundle data = null;
            if (current instanceof BaseFragment) {
                resultCode = ((BaseFragment) current).getResultCode();
                data = ((BaseFragment) current).getResultData();
            }
            ((BaseFragment) beneath).onFragmentResult(requestCode, resultCode, data);
        }
        notifyEntered(beneath);
    }

    /**
     * The current fragment handles the back press; a fragment that is not a BaseFragment is
     * closed.
     */
    public void onBackPressed(PopParams popParams) {
        Fragment current = getCurrentFragment();
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onBackPressed(popParams);
        } else {
            popFragment(popParams);
        }
    }

    public void onPause() {
        pause(getCurrentFragment());
    }

    public void onResume() {
        notifyEntered(getCurrentFragment());
    }

    private Fragment getBeneath(Fragment fragment) {
        Bundle args = fragment.getArguments();
        return args != null ? mFragmentManager.getFragment(args, ARG_BENEATH) : null;
    }

    private void pause(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onFragmentPause();
        }
    }

    private void notifyEntered(Fragment fragment) {
        if (mOnFragmentSwapperListener != null && fragment != null) {
            mOnFragmentSwapperListener.onFragmentEntered(this, fragment);
        }
    }
}
