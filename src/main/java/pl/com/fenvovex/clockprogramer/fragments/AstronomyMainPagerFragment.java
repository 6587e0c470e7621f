/*
 * Hosts a two-page swipe screen with an info page at position 0 and a settings page at position 1.
 * Tab titles and coloured bars follow the selected page. Map setup and fragment results that reach
 * this fragment are passed on to any page that is itself a map fragment. Before going back,
 * starting the NFC write or saving to a file, it asks the pages to update the device model. The
 * file write runs on a worker thread and reports back on the UI thread.
 */
package pl.com.fenvovex.clockprogramer.fragments;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.CreateAliasDialog;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.dialogs.ProgressDialogCustom;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.fragments.base.PczBaseMapFragment;
import pl.com.fenvovex.clockprogramer.utils.PageTabUtils;
import pl.com.fenvovex.clockprogramer.views.CustomButtonImageView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;
import pl.melraro.managers.fragmentsswapper.PopParams;

public class AstronomyMainPagerFragment extends PczBaseMapFragment {


    private static final String ARG_STATE = "arg_state";
    private final String TAG = "AstronomyMainPagerFragment";
    /**
     * Created in confViews and null until onCreateView has run, which is why the map and result
     * forwarding methods check it first.
     */
    private ScreenSlidePagerAdapter mPagerAdapter;

    private ViewPager mViewPager;
    private CustomTextView mTvPageConf;
    private CustomTextView mTvPageSettings;

    private View mBarConf;
    private View mBarSettings;

    private CustomButtonImageView mBtnBack;
    private CustomButtonImageView mBtnWriteToDevice;
    private CustomButtonImageView mBtnWriteToFile;

    private CreateAliasDialog mFileNameDialog;
    private ProgressDialogCustom mProgressDialog;


    public static AstronomyMainPagerFragment newInstance() {
        Bundle arguments = new Bundle();
        AstronomyMainPagerFragment fragment = new AstronomyMainPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_astronomy_main_pager, container, false);

        // Order matters here. confViews needs mViewPager from findView, and initEvents needs the
        // dialog that confViews creates, so swapping these calls throws a NullPointerException.
        findView(view);
        confViews();
        initEvents();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds back the page listener that onPause removed, so swipes update the tabs again after
        // a pause.
        initEvents();
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewPager.removeOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void confWithMap(GoogleMap googleMap, PczBaseMapFragment targetFragment) {
        super.confWithMap(googleMap, targetFragment);
        Log.d(TAG, "confWithMap()");
        // getItem creates and caches any page that is not cached yet, so this loop can build both
        // pages even if the pager has not shown them.
        if (mPagerAdapter != null) {
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                if (mPagerAdapter.getItem(i) instanceof PczBaseMapFragment) {
                    ((PczBaseMapFragment) mPagerAdapter.getItem(i)).confWithMap(googleMap, targetFragment);
                }
            }

        }
    }

    @Override
    public void confWithMapIfNewContext(GoogleMap googleMap) {
        super.confWithMapIfNewContext(googleMap);
        Log.d(TAG, "confWithMapIfNewContext()");
        if (mPagerAdapter != null) {
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                if (mPagerAdapter.getItem(i) instanceof PczBaseMapFragment) {
                    ((PczBaseMapFragment) mPagerAdapter.getItem(i)).confWithMapIfNewContext(googleMap);
                }
            }
        }
    }

    @Override
    public void onFragmentResult(Integer requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Every map-fragment page gets every result with the same requestCode, so each page must
        // filter by the code itself.
        if (mPagerAdapter != null) {
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                if (mPagerAdapter.getItem(i) instanceof PczBaseMapFragment) {
                    ((PczBaseMapFragment) mPagerAdapter.getItem(i)).onFragmentResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Finding views
     */
    private void findView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.fragLoginViewPager);
        mTvPageConf = (CustomTextView) view.findViewById(R.id.astronomyConfTvTitle);
        mTvPageSettings = (CustomTextView) view.findViewById(R.id.astronomySettingsTvTitle);

        mBarConf = view.findViewById(R.id.astronomyConfBar);
        mBarSettings = view.findViewById(R.id.astronomySettingsBar);

        mBtnBack = (CustomButtonImageView) view.findViewById(R.id.cbBack);
        mBtnWriteToDevice = (CustomButtonImageView) view.findViewById(R.id.cbWriteToDevice);
        mBtnWriteToFile = (CustomButtonImageView) view.findViewById(R.id.cbWriteToFile);
    }


    /**
     * On click button Add file name
     */
    View.OnClickListener onFileNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without storage permission nothing happens and the name dialog stays open.
            if (getMapContextProvider().checkStoragePermission()) {
                mProgressDialog = new ProgressDialogCustom(getContextActivity(), getString(R.string.progress_write_file));
                // The write runs off the UI thread, and all dialog updates after it are posted
                // back through runOnUiThread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is set to a fixed 50 before the work starts; no other value is
                        // ever set.
                        mProgressDialog.setProgress(50);
                        updateDeviceModel();
                        // The path is built from the device model and the name typed in the
                        // dialog, and the boolean result picks the success or error message below.
                        final boolean result = FileMenager.createConfToFile(PczConfiguratorApp.getInstance().getDeviceModel(),
                                FileMenager.getFilePath(PczConfiguratorApp.getInstance().getDeviceModel(),
                                        mFileNameDialog.getText(true)));

                        getContextActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                if (result) {
                                    InfoDialog.showInfoDialog(getContextActivity(), getString(R.string.information),
                                            getString(R.string.save_file_finish));
                                    // The name dialog closes only on success, so after an error it
                                    // stays open for another try.
                                    mFileNameDialog.dismiss();
                                } else
                                    InfoDialog.showInfoDialog(getContextActivity(), getString(R.string.information),
                                            getString(R.string.save_file_finish_error));
                            }
                        });
                    }
                });

                thread.start();
            }
        }
    };


    /**
     * OnClickListener
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back and the NFC write call updateDeviceModel first. The file button only opens the
            // name dialog, and its model update happens once a name is confirmed.
            if (view.getId() == R.id.astronomyConfTvTitle) {
                setSelectedConf();
            } else if (view.getId() == R.id.astronomySettingsTvTitle) {
                setSelectedSettings();
            } else if (view.getId() == R.id.cbBack) {
                updateDeviceModel();
                onBackPressed(new PopParams.Builder().build());
            } else if (view.getId() == R.id.cbWriteToDevice) {
                updateDeviceModel();
                getScreenManager().onSetWriteNfc(true);
            } else if (view.getId() == R.id.cbWriteToFile) {
                mFileNameDialog.show();
            }
        }
    };

    /**
     * OnPageChangeListener
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Swipes reuse the tab-click methods, so the header looks the same however the page
            // changed. Positions other than 0 and 1 are ignored, and getCount allows no others.
            switch (position) {
                case 0:
                    setSelectedConf();
                    break;
                case 1:
                    setSelectedSettings();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    /**
     * Adding listeners to all views
     */
    private void initEvents() {
        // Called from onCreateView and again from onResume; setting the click listeners a second
        // time just replaces them.
        mViewPager.addOnPageChangeListener(onPageChangeListener);

        mTvPageConf.setOnClickListener(onClickListener);
        mTvPageSettings.setOnClickListener(onClickListener);

        mBtnBack.setOnClickListener(onClickListener);
        mBtnWriteToDevice.setOnClickListener(onClickListener);
        mBtnWriteToFile.setOnClickListener(onClickListener);
        mFileNameDialog.setOnAddClickListener(onFileNameClickListener);
    }


    /**
     * Configuring views
     */
    private void confViews() {
        // A new adapter comes with each new view, so its page cache starts empty.
        mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // The name dialog must exist before initEvents attaches the Add listener to it.
        mFileNameDialog = new CreateAliasDialog(getContextActivity());
        mFileNameDialog.setHint(R.string.hint_filename);
    }

    private void setSelectedConf() {
        // PageTabUtils styles this title against the other one, this bar gets the orange_dark
        // colour and the other the red_dark colour, then the pager smooth-scrolls to page 0.
        PageTabUtils.setSelectedOpt(getContextActivity(), mTvPageConf, new CustomTextView[]{mTvPageSettings});
        PageTabUtils.setBackground(getContextActivity(), mBarConf, R.color.color_orange_dark);
        PageTabUtils.setBackground(getContextActivity(), mBarSettings, R.color.color_red_dark);
        mViewPager.setCurrentItem(0, true);
    }

    /**
     * Mirror of setSelectedConf for page 1, with the title and bar roles swapped.
     */
    private void setSelectedSettings() {
        PageTabUtils.setSelectedOpt(getContextActivity(), mTvPageSettings, new CustomTextView[]{mTvPageConf});
        PageTabUtils.setBackground(getContextActivity(), mBarSettings, R.color.color_orange_dark);
        PageTabUtils.setBackground(getContextActivity(), mBarConf, R.color.color_red_dark);
        mViewPager.setCurrentItem(1, true);
    }

    private void updateDeviceModel() {
        // Matches the two concrete page types, and a page of any other type is skipped. Because
        // getItem creates missing pages, this can build a page whose view does not exist yet,
        // which is why the settings page checks for a null view.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (mPagerAdapter.getItem(i) instanceof AstronomyMainSettingsFragmentPage) {
                ((AstronomyMainSettingsFragmentPage)mPagerAdapter.getItem(i)).updateDeviceModel();
            } else if (mPagerAdapter.getItem(i) instanceof AstronomyMainInfoFragmentPage) {
                ((AstronomyMainInfoFragmentPage)mPagerAdapter.getItem(i)).updateDeviceModel();
            }
        }
    }


    /**
     * Pages live in this fragment's child fragment manager, so they are saved and restored with
     * this fragment. mPageReferenceMap keeps the live fragment for each position so the parent's
     * methods can reach the pages.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {


        private SparseArray<Fragment> mPageReferenceMap = new SparseArray<>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached page when there is one, otherwise creates and caches it. For
            // example, a first call with 1 builds and stores a settings page, and a second call
            // with 1 returns that same object.
            if (mPageReferenceMap.get(position) == null) {

                switch (position) {
                    case 0:
                        AstronomyMainInfoFragmentPage confFragment = AstronomyMainInfoFragmentPage.newInstance();
                        mPageReferenceMap.put(position, confFragment);
                        return confFragment;
                    case 1:
                        AstronomyMainSettingsFragmentPage settingsFragment = AstronomyMainSettingsFragmentPage.newInstance();
                        mPageReferenceMap.put(position, settingsFragment);
                        return settingsFragment;
                }

                // Positions other than 0 and 1 get an info page that is not cached; getCount keeps
                // the pager to 0 and 1.
                return AstronomyMainInfoFragmentPage.newInstance();
            }
            return mPageReferenceMap.get(position);
        }

        /**
         * Pages the adapter restores from saved state come back without getItem, so the cache
         * takes every page the pager shows here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mPageReferenceMap.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry makes the next getItem for this position build a new page instead
            // of returning one the manager has removed.
            mPageReferenceMap.remove(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return getContextString(R.string.astronomy_main_page_title_conf);
                case 1:
                    return getContextString(R.string.astronomy_main_page_title_settings);
            }

            // Empty title for any position outside the two pages.
            return "";
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getItem, getPageTitle and onPageSelected.
            return 2;
        }
    }
}
