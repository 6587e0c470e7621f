/*
 * Drives a SingleContainerFragmentSwapper inside a Robolectric FragmentActivity and checks the
 * fragment stack after each swap, pop and back press. Page fragments record the pauses, results
 * and back presses the swapper delivers. The listener counts entries and close requests. Each test
 * starts from setUp, where initialize places mMain through the screenManager callback.
 */
package pl.melraro.managers.fragmentsswapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The swapper's rules: results go to the fragment beneath with the opening request code, the last
 * fragment is not popped but the host is asked to close, a swap without back stack replaces the
 * current fragment, and a back press is the current fragment's to handle.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleContainerFragmentSwapperTest {

    /**
     * Test fragment that keeps a log instead of doing work; keepOnBack lets a test make it swallow
     * back presses, otherwise BaseFragment's own back handling runs.
     */
    public static class Page extends BaseFragment {
        final List<String> results = new ArrayList<>();
        int pauses;
        boolean keepOnBack;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }

        @Override
        public void onFragmentPause() {
            pauses++;
        }

        @Override
        public void onFragmentResult(Integer requestCode, int resultCode, Bundle data) {
            // Each result is logged as "requestCode/resultCode/city": request code 7 with
            // RESULT_OK (-1) and city Vaduz gives "7/-1/Vaduz", and a missing code or bundle
            // prints "null".
            results.add(requestCode + "/" + resultCode + "/" + (data != null ? data.getString("city") : null));
        }

        @Override
        public void onBackPressed(PopParams popParams) {
            // With keepOnBack set the press is swallowed, so the swapper must leave this fragment
            // in place.
            if (!keepOnBack) {
                super.onBackPressed(popParams);
            }
        }
    }

    /**
     * Filled by the listener below; tests read the last entered fragment and the number of close
     * requests.
     */
    private final List<Fragment> mEntered = new ArrayList<>();
    private int mCloseRequests;
    private SingleContainerFragmentSwapper mSwapper;
    private final Page mMain = new Page();

    @Before
    public void setUp() {
        // A fully set-up activity gives a working support FragmentManager that can commit the
        // swapper's transactions.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        // The swapper gets only the container id through contentFrame, so the view needs a real
        // id.
        content.setId(View.generateViewId());
        activity.setContentView(content);

        mSwapper = new SingleContainerFragmentSwapper();
        mSwapper.setOnFragmentSwapperListener(new OnFragmentSwapperListener() {
            @Override
            public void onFragmentEntered(FragmentSwapper fragmentSwapper, Fragment fragment) {
                mEntered.add(fragment);
            }

            @Override
            public void onCloseRequested(FragmentSwapper fragmentSwapper) {
                mCloseRequests++;
            }
        });
        InitializationParams.Builder builder = new InitializationParams.Builder();
        // The swapper calls this during initialize; the first test's opening assertion shows mMain
        // is current straight after setUp.
        builder.screenManager(() -> mSwapper.swapFragment(new SwapParams.Builder().animate(false).build(), mMain));
        builder.contentFrame(content.getId());
        builder.fragmentManager(activity.getSupportFragmentManager());
        mSwapper.initialize(builder.build());
    }

    @Test
    public void closingFragmentHandsItsResultToTheOneBeneathWithTheRequestCode() {
        assertSame("initialize asks for the main screen", mMain, mSwapper.getCurrentFragment());
        Page search = new Page();
        // Request code 7 is what mMain must get back when search closes.
        mSwapper.swapFragment(new SwapParams.Builder().requestCode(7).build(), search);
        assertSame(search, mSwapper.getCurrentFragment());
        assertTrue("the covered fragment is hidden", mMain.isHidden());
        assertEquals(1, mMain.pauses);

        Bundle data = new Bundle();
        data.putString("city", "Vaduz");
        search.setResult(Activity.RESULT_OK, data);
        // Back is pressed on the fragment itself, not the swapper, so the pop goes through
        // BaseFragment's default handling.
        search.onBackPressed(new PopParams.Builder().build());

        assertSame(mMain, mSwapper.getCurrentFragment());
        assertFalse(mMain.isHidden());
        assertFalse(search.isAdded());
        assertEquals(1, search.pauses);
        assertEquals("[7/-1/Vaduz]", mMain.results.toString());
        assertSame(mMain, mEntered.get(mEntered.size() - 1));

        // opened without a request code and closed without a result
        mSwapper.swapFragment(new SwapParams.Builder().build(), new Page());
        // No setResult was called, so mMain gets a null request code, result code 0 and no data.
        mSwapper.popFragment(new PopParams.Builder().build());
        assertEquals("[7/-1/Vaduz, null/0/null]", mMain.results.toString());
        // Popping back down to mMain must not ask the host to close.
        assertEquals(0, mCloseRequests);
    }

    @Test
    public void lastFragmentStaysAndTheHostIsAskedToClose() {
        // Only mMain is on the stack, so the press turns into a close request instead of a pop.
        mSwapper.onBackPressed(new PopParams.Builder().build());
        assertEquals(1, mCloseRequests);
        assertSame(mMain, mSwapper.getCurrentFragment());
        assertTrue(mMain.isAdded());
    }

    @Test
    public void swapWithoutBackStackReplacesTheCurrentFragment() {
        Page list = new Page();
        Page map = new Page();
        mSwapper.swapFragment(new SwapParams.Builder().requestCode(1).build(), list);
        // Without back stack, map takes list's place: list is removed with no result, and popping
        // map returns to mMain with map's request code 2.
        mSwapper.swapFragment(new SwapParams.Builder().requestCode(2).addToBackStack(false).build(), map);
        assertFalse(list.isAdded());
        assertSame(map, mSwapper.getCurrentFragment());

        mSwapper.popFragment(new PopParams.Builder().build());
        assertSame(mMain, mSwapper.getCurrentFragment());
        assertEquals("[2/0/null]", mMain.results.toString());
        assertTrue(list.results.isEmpty());
    }

    @Test
    public void backPressIsTheCurrentFragmentsToHandle() {
        Page editor = new Page();
        editor.keepOnBack = true;
        mSwapper.swapFragment(new SwapParams.Builder().build(), editor);
        // editor swallows this press, so nothing is popped and mMain gets no result.
        mSwapper.onBackPressed(new PopParams.Builder().build());
        assertSame(editor, mSwapper.getCurrentFragment());
        assertTrue(mMain.results.isEmpty());

        editor.keepOnBack = false;
        mSwapper.onBackPressed(new PopParams.Builder().build());
        assertSame(mMain, mSwapper.getCurrentFragment());
        // Once popped, editor is detached, so it has no FragmentManager.
        assertNull(editor.getFragmentManager());
    }
}
