/*
 * Binds the DeviceModel from pageInterface into a SettingsDataView once, when the view is created,
 * and asks that view for its model when updateDeviceModel is called.
 */
package pl.com.fenvovex.clockprogramer.pcz528.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.views.SettingsDataView;

public class SettingsFragment extends BasePczFragment {

    private SettingsDataView settingsDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // AppTheme is forced onto the activity's theme before the layout is inflated.
        getActivity().getTheme().applyStyle(R.style.AppTheme, true);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        settingsDataView = view.findViewById(R.id.settingsDataView);
        bindData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void bindData() {
        // Leaves the view unbound when there is no pageInterface or when it returns a null model.
        if (pageInterface == null) {
            return;
        }

        DeviceModel deviceModel = pageInterface.getDeviceModel();
        if (deviceModel != null) {
            settingsDataView.bindData(deviceModel);
        }
    }

    @Override
    public void updateDeviceModel() {
        // The view field is set only in onCreateView, so calls made before that do nothing.
        if (settingsDataView != null) {
            settingsDataView.getDeviceModel();
        }
    }

    @Override
    public int getPageTitle() {
        return R.string.tab_settings;
    }
}
