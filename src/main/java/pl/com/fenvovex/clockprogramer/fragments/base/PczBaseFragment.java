/*
 * Base fragment that requires its host context to implement PczScreenManager, saves and restores
 * its own fields through PersistentObjectHandler, and can run one delayed operation on a
 * java.util.Timer. Subclasses turn scheduling on by overriding getDelayInMs, getOperation and
 * isOperationAllowed. With the defaults, nothing is ever scheduled. Each
 * scheduleNextOperationIfAllowed call replaces any pending timer, and onFragmentPause cancels it.
 * Nothing in this class calls restoreWithSavedInstanceState.
 */
package pl.com.fenvovex.clockprogramer.fragments.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

import pl.com.fenvovex.clockprogramer.managers.PczScreenManager;
import pl.melraro.managers.fragmentsswapper.BaseFragment;
import pl.melraro.utils.PersistentObjectHandler;
import pl.melraro.utils.ViewUtils;

public class PczBaseFragment extends BaseFragment {

    /**
     * Built from the runtime class, so log lines name the concrete subclass rather than this base.
     */
    public final String TAG = getClass().getSimpleName();

    /**
     * Holds at most one pending timer and is null when nothing is scheduled, which lets
     * cancelScheduledOperation check for work with a null test.
     */
    private Timer mOperationTimer;
    private PczScreenManager mScreenManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here at attach time guarantees getScreenManager returns a non-null manager for
        // the rest of the fragment's life.
        if (context instanceof PczScreenManager) {
            mScreenManager = (PczScreenManager) context;
        } else {
            throw new IllegalArgumentException("Context must implement PczScreenManager");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState()...");
        super.onSaveInstanceState(outState);
        // Runs after super so the framework state is written first, then this fragment's own
        // fields are added to the same bundle.
        new PersistentObjectHandler().save(this, outState);
        Log.v(TAG, "onSaveInstanceState()... [DONE]");
    }

    protected PczScreenManager getScreenManager(){
        return mScreenManager;
    }

    /**
     * Default of null means no delay is set, so scheduling is skipped unless a subclass overrides
     * this.
     */
    protected Long getDelayInMs() {
        return null;
    }

    protected Runnable getOperation() {
        return null;
    }

    protected boolean isOperationAllowed() {
        return false;
    }

    /**
     * All three hooks must agree: for example, a delay of 500 with a non-null operation but
     * isOperationAllowed false schedules nothing. The operation fires once, so repeating work has
     * to call this again.
     */
    protected final void scheduleNextOperationIfAllowed() {
        final Long delayInMs = getDelayInMs();
        final Runnable operation = getOperation();

        boolean operationScheduled = false;
        if (isOperationAllowed() && delayInMs != null && operation != null) {
            // Cancelling first keeps only one timer alive, since every successful call below
            // creates a new Timer with its own thread.
            cancelScheduledOperation();

            operationScheduled = true;
            mOperationTimer = new Timer();
            // The task runs on the Timer's background thread, not the UI thread, so the operation
            // must not touch views directly.
            mOperationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    operation.run();
                }
            }, delayInMs);
        }

        Log.v(TAG, String.format("scheduleNextOperationIfAllowed(): operationScheduled[%b]", operationScheduled));
    }

    protected final void cancelScheduledOperation() {
        if (mOperationTimer != null) {
            Log.v(TAG, "cancelScheduledOperation()");
            mOperationTimer.cancel();
            // Purge removes the cancelled tasks from the timer's queue before the reference is
            // dropped.
            mOperationTimer.purge();
            mOperationTimer = null;
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        Log.v(TAG, "onFragmentPause()");

        ViewUtils.hideSoftKeyboard(getContextActivity());

        // Stops a pending operation so it cannot fire while the fragment is paused.
        cancelScheduledOperation();
    }

    protected void restoreWithSavedInstanceState(Bundle savedInstanceState) {
        // The bundle is null on a fresh creation, and in that case there is nothing to restore.
        if (savedInstanceState != null) {
            Log.v(TAG, "restoreWithSavedInstanceState()...");
            new PersistentObjectHandler().restore(this, savedInstanceState);
            Log.v(TAG, "restoreWithSavedInstanceState()... [DONE]");
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v(TAG, "onViewStateRestored()");
    }
}
