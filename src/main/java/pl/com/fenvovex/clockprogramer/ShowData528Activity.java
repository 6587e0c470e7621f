/*
 * Shows the device model on six ViewPager2 pages with a tab strip, building on the base activity's
 * controls, events and binding. Each bindData builds a new adapter and set of pages, removes the
 * old map fragment, sets the adapter and attaches a new TabLayoutMediator. Each tab takes its
 * title from its page. updateDeviceModel first runs the base class's update and then each page's.
 * Storage and location permission results are passed on to the location page.
 */
package pl.com.fenvovex.clockprogramer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.pcz528.ViewPagerFragmentAdapter;
import pl.com.fenvovex.clockprogramer.pcz528.page.BasePczFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.DateFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.FreeDaysFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.LocationFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.PageInterface;
import pl.com.fenvovex.clockprogramer.pcz528.page.ProgramsFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.SettingsFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.StatisticFragment;
import pl.melraro.utils.PermissionUtils;

public class ShowData528Activity extends BaseShowDataPczActivity implements PageInterface {
    private ViewPager2 viewPager;

    private ViewPagerFragmentAdapter adapter;
    private TabLayoutMediator tabLayoutMediator;
    /**
     * Holds the location page most recently added in bindData. Its initializer creates a separate
     * instance, which is replaced on the first bind.
     */
    BasePczFragment location = new LocationFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_data528);
        init();
    }

    @Override
    protected void initControls() {
        super.initControls();
        viewPager = findViewById(R.id.pager);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
    }
    @Override
    protected void bindData() {
        super.bindData();
        // The order of addFragment decides the tab order. Each tab takes its title from the
        // fragment's getPageTitle. Every bind, as after a tag read, builds new pages.
        adapter = new ViewPagerFragmentAdapter(this);
        adapter.addFragment(new ProgramsFragment());
        adapter.addFragment(new DateFragment());
        adapter.addFragment(new FreeDaysFragment());
        adapter.addFragment(new StatisticFragment());
        adapter.addFragment(location = new LocationFragment());
        adapter.addFragment(new SettingsFragment());
        // The location page's map is a fragment of this activity; the old one goes, as the new
        // location page adds it again.
        Fragment map = getSupportFragmentManager().findFragmentById(R.id.map);
        if (map != null) getSupportFragmentManager().beginTransaction().remove(map).commitNowAllowingStateLoss();
        viewPager.setAdapter(adapter);
        // A limit of 6 on each side covers all six pages, so every page stays created while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(6);
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        // The previous mediator is detached before a new one links the same tab layout to the
        // pager.
        if (tabLayoutMediator != null) tabLayoutMediator.detach();
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(pageTitle(position)));
        tabLayoutMediator.attach();

    }
    /**
     * Looks up the page at that position in the adapter; getPageTitle gives a string resource id,
     * which is resolved here.
     */
    private String pageTitle(int position){
        BasePczFragment fragment = adapter.getFragments().get(position);
        return getString(fragment.getPageTitle());
    }


    @Override
    protected void updateDeviceModel() {
        super.updateDeviceModel();
        // Pages update the model in adapter order, after the base class's own update.
        for (BasePczFragment f: adapter.getFragments()) {
            f.updateDeviceModel();
        }
    }

    /**
     * Answers PageInterface with the model held by the application, the same one the base class
     * and pages work on.
     */
    @Override
    public DeviceModel getDeviceModel() {
        return ((PczConfiguratorApp) getApplication()).getDeviceModel();
    }

    /**
     * super runs first for every code. Storage also marks storage processing as finished. Storage
     * and location codes then go to each LocationFragment in the adapter, and any other code stops
     * after super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.PERMISSION_REQUEST_STORAGE:
                PermissionUtils.setPermissionStorageProcessingFinish();
                break;
            case PermissionUtils.PERMISSION_REQUEST_LOCATION:
                break;
            default:
                return;
        }
        for (Fragment f : adapter.getFragments()) {
            if(f instanceof LocationFragment){
                ((LocationFragment) f).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }
}
