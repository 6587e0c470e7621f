package pl.com.fenvovex.clockprogramer.pcz528.page;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * One page of the PCZ-528 editor. pageInterface is set when the page attaches to a context that
 * implements PageInterface, and stays null otherwise.
 */
public abstract class BasePczFragment extends Fragment {

    protected PageInterface pageInterface;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof PageInterface) {
            pageInterface = (PageInterface) context;
        }
    }

    /**
     * The title shown on this page's tab.
     */
    public abstract @StringRes int getPageTitle();

    /**
     * Copies the page's views into the device model; pages with nothing to copy keep this empty.
     */
    public void updateDeviceModel() {
    }
}
