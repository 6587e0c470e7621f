/*
 * Hosts an AstroDataLocView, registers itself as the view's callback, and passes resume and
 * permission-result events on to the view so the view can act on them.
 */
package pl.com.fenvovex.clockprogramer.pcz528.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.pcz527.AstroDataLocView;
import pl.melraro.utils.PermissionUtils;

public class LocationFragment extends BasePczFragment implements AstroDataLocView.AstroDataLocInterface {

    private AstroDataLocView astroDataLocView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        astroDataLocView = view.findViewById(R.id.astroDataLocView);
        // The fragment passes itself because it implements the view's AstroDataLocInterface.
        astroDataLocView.init(this);
        return view;
    }

    @Override
    public void onResume() {
        // super.onResume runs first, so the fragment is resumed before the view reacts.
        super.onResume();
        // The view is told on every resume, not only the first.
        astroDataLocView.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 falls through into code 2, so it ends both pending requests and is also passed
        // to the view. Other codes are ignored.
        switch (requestCode) {
            case PermissionUtils.PERMISSION_REQUEST_STORAGE:
                PermissionUtils.setPermissionStorageProcessingFinish();
                // falls through
            case PermissionUtils.PERMISSION_REQUEST_LOCATION:
                PermissionUtils.setPermissionLocationProcessingFinish();

                // astroDataLocView is set only in onCreateView, so this guards results that arrive
                // before the view exists.
                if(astroDataLocView != null) {
                    astroDataLocView.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
    }

    @Override
    public int getPageTitle() {
        return R.string.astro_tab_loc;
    }
}
