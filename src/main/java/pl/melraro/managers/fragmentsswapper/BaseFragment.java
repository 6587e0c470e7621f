package pl.melraro.managers.fragmentsswapper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A fragment shown by a FragmentSwapper. It keeps the activity it was attached to, so the
 * context helpers still answer from callbacks that arrive after it was detached.
 */
public class BaseFragment extends Fragment implements FragmentDescriptor {

    private FragmentActivity mContextActivity;
    private FragmentSwapper mFragmentSwapper;
    private int mResultCode = Activity.RESULT_CANCELED;
    private Bundle mResultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            mContextActivity = (FragmentActivity) context;
        }
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Called when the fragment stops being the current one: it is covered or closed, or its
     * activity pauses.
     */
    public void onFragmentPause() {
    }

    /**
     * Called on the fragment beneath when the one opened over it closes. requestCode is the one
     * the closed fragment was opened with, null if none.
     */
    public void onFragmentResult(@Nullable Integer requestCode, int resultCode, @Nullable Bundle data) {
    }

    /**
     * The result handed to the fragment beneath when this one closes.
     */
    public void setResult(int resultCode, Bundle data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    int getResultCode() {
        return mResultCode;
    }

    Bundle getResultData() {
        return mResultData;
    }

    /**
     * Closes this fragment through the swapper that shows it.
     */
    public void onBackPressed(PopParams popParams) {
        if (mFragmentSwapper != null) {
            mFragmentSwapper.popFragment(popParams);
        }
    }

    void setFragmentSwapper(FragmentSwapper fragmentSwapper) {
        mFragmentSwapper = fragmentSwapper;
    }

    public FragmentActivity getContextActivity() {
        return mContextActivity;
    }

    public Resources getContextResources() {
        return mContextActivity != null ? mContextActivity.getResources() : null;
    }

    public String getContextString(@StringRes int resId) {
        Resources resources = getContextResources();
        return resources != null ? resources.getString(resId) : null;
    }
}
