/*
 * Base for full screens. When the view is created, it hides the soft keyboard and, unless
 * isEventsBlocking is overridden to false, makes the root view consume clicks. It also adds
 * helpers that close the screen through the PczScreenManager, optionally setting a result first.
 */
package pl.com.fenvovex.clockprogramer.fragments.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pl.melraro.managers.fragmentsswapper.PopParams;
import pl.melraro.utils.ViewUtils;

public class PczBaseScreenFragment extends PczBaseFragment {

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // dummie listener not allowing other views to get the events
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtils.hideSoftKeyboard(getContextActivity());

        if (isEventsBlocking()) {
            // Setting a listener also makes the view clickable, and that is what stops taps from
            // reaching views underneath.
            view.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public void onFragmentResult(@Nullable Integer requestCode, int resultCode, @Nullable Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A null requestCode is printed as "null" by the formatter.
        Log.d(getClass().getSimpleName(), String.format("onFragmentResult(): requestCode [%d], resultCode [%d]", requestCode, resultCode));
    }

    protected boolean isEventsBlocking() {
        return true;
    }

    public boolean isMenuSupported() {
        return false;
    }

    protected void close(PopParams params) {
        getScreenManager().onCloseRequested(params);
    }

    protected void closeWithResult(PopParams params, int resultCode, Bundle data){
        // The result is set before the close request so it is already in place when the manager
        // pops this screen.
        setResult(resultCode, data);
        getScreenManager().onCloseRequested(params);
    }
}
