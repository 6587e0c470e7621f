/*
 * Shows the astronomy settings by binding the app-wide device model from PczConfiguratorApp into a
 * SettingsDataView. The parent pager calls updateDeviceModel before it uses that model.
 */
package pl.com.fenvovex.clockprogramer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.fragments.base.PczBaseScreenFragment;
import pl.com.fenvovex.clockprogramer.views.SettingsDataView;

public class AstronomyMainSettingsFragmentPage extends PczBaseScreenFragment {

    protected static final String ARG_STATE = "arg_state";
    private SettingsDataView mSettingsDataView;

    public static AstronomyMainSettingsFragmentPage newInstance() {
        Bundle arguments = new Bundle();
        AstronomyMainSettingsFragmentPage fragment = new AstronomyMainSettingsFragmentPage();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_astronomy_settings_page, container, false);

        findView(view);
        initEvents();
        // confViews must run after findView, because it binds the view that findView sets.
        confViews();
        return view;
    }

    /**
     * Finding views
     */
    private void findView(View view) {
        mSettingsDataView = (SettingsDataView) view.findViewById(R.id.astronomySettings);
    }

    private void initEvents() {

    }

    /**
     * Configuring views
     */
    private void confViews() {
        mSettingsDataView.bindData(PczConfiguratorApp.getInstance().getDeviceModel());
    }

    public void updateDeviceModel() {
        // The view is null until onCreateView runs, which can happen when the parent pager builds
        // this page through getItem without showing it; the call then does nothing.
        if (mSettingsDataView != null) mSettingsDataView.getDeviceModel();
    }
}
