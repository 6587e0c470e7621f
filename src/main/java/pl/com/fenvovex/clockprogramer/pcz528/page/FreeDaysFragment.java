/*
 * Lists the device model's free days, at most 32, with a no-data header row while the list is
 * empty. The add button opens HolidayDateDialog. The change listener passes new, updated and
 * deleted days to the adapter, then rechecks the header wherever the count can change. The
 * fragment owns no copy of its own, so everything it shows comes from the adapter's count and
 * contents.
 */
package pl.com.fenvovex.clockprogramer.pcz528.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.adapters.HolidayListAdapter;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.HolidayDateDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.views.DateHolidayRowListView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

/**
 * The adapter works on the model's holiday list itself and keeps it sorted by date, so its
 * positions are the model's.
 */
public class FreeDaysFragment extends BasePczFragment {


    /**
     * Adding is refused once the list holds exactly 32, so the dialog is given numbers 1 to 32.
     */
    private final int MAX_ITEM = 32;
    private HolidayListAdapter mAdapter;
    private CustomTextView mHeaderNoData;
    private ListView listView;
    private LinearLayout mLlAddRecord;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_free_days, container, false);

        init(view);
        initEvents();

        return view;
    }

    private void init(View view) {
        listView = view.findViewById(R.id.lvRecords);
        mLlAddRecord = view.findViewById(R.id.llAddRecord);

        // The header is made in code, padded by offset_medium on each side, and is added or
        // removed only by checkCount.
        mHeaderNoData = new CustomTextView(getContext());
        mHeaderNoData.setText(R.string.no_data);
        int offset = (int) getContext().getResources().getDimension(R.dimen.offset_medium);
        mHeaderNoData.setPadding(offset, offset, offset, offset);
        mHeaderNoData.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));

        // The list is fetched with getPczConfiguratorApp and this fragment's context, while the
        // callbacks below reach the model through getInstance.
        mAdapter = new HolidayListAdapter(getContext(),
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getHolidayDates(),
                holidayDateChangeListener,
                null);

        listView.setAdapter(mAdapter);

        // Runs after setAdapter so an empty model shows the header from the first draw.
        checkCount();
    }

    private void initEvents() {
        mLlAddRecord.setOnClickListener(onClickListener);
    }

    private DateHolidayRowListView.HolidayDateChangeListener holidayDateChangeListener =
            new DateHolidayRowListView.HolidayDateChangeListener() {

                @Override
                public void onNew(HolidayDate holidayDate) {
                    // The adapter adds the day to the model's list unless an equal one is there,
                    // so the check below finds it and adds nothing more.
                    mAdapter.addRecord(holidayDate);

                    if (!PczConfiguratorApp.getInstance().getDeviceModel().getHolidayDates().contains(holidayDate)) {
                        PczConfiguratorApp.getInstance().getDeviceModel().getHolidayDates().add(holidayDate);
                    }
                    // Adding can take the count from 0 to 1, so the header is rechecked.
                    checkCount();
                }

                // There is no header check here, since replacing a day leaves the count unchanged.
                @Override
                public void onUpdate(HolidayDate holidayDate, int pos) {
                    // The adapter replaces the day in the model's list and sorts it again.
                    mAdapter.update(holidayDate, pos);
                }

                @Override
                public void onDelete(HolidayDate holidayDate, int pos) {
                    // This removes the day from the model's list.
                    mAdapter.removePos(pos);
                    // Removing the last day brings the header back.
                    checkCount();
                }
            };

    private void checkCount() {
        // getCount asks the adapter itself, so the header row never counts as a day.
        if (mAdapter.getCount() != 0) {
            listView.removeHeaderView(mHeaderNoData);
        } else {
            try {
                // Any exception from adding the header is dropped.
                listView.addHeaderView(mHeaderNoData);
            } catch (Exception ignored) {
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAdapter.getCount() == MAX_ITEM) {
                Toast.makeText(getContext(), R.string.add_weekly_to_much, Toast.LENGTH_LONG).show();
            } else {
                HolidayDateDialog dialog = new HolidayDateDialog(getContext(), holidayDateChangeListener);
                // With five days the dialog receives 6, the next one-based number.
                dialog.bindData(mAdapter.getCount() + 1);
                dialog.show();
            }
        }
    };

    @Override
    public int getPageTitle() {
        return R.string.tab_day_free;
    }
}
