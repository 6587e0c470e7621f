/*
 * Lists the device model's date ranges, at most seven, with a no-data header row while empty. The
 * add button opens RangeDateDialog, whose result arrives through the change listener. The adapter
 * holds its own copy of the model's list, so the listener changes both lists at the same position
 * to keep them in step.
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

import java.util.ArrayList;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.adapters.DateListAdapter;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.RangeDateDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.views.DateRangeRowListView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class DateFragment extends BasePczFragment {


    /**
     * Adding is refused when the list holds exactly seven, so the dialog numbers ranges 1 to 7.
     */
    private final int MAX_ITEM = 7;
    private DateListAdapter mAdapter;
    private CustomTextView mHeaderNoData;
    private ListView listView;
    private LinearLayout mLlAddRecord;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_date, container, false);

        init(view);
        initEvents();

        return view;
    }

    private void init(View view) {
        listView = view.findViewById(R.id.lvRecords);
        mLlAddRecord = view.findViewById(R.id.llAddRecord);

        // The header is built in code, padded by offset_medium on every side, and is added or
        // removed only by checkCount.
        mHeaderNoData = new CustomTextView(getContext());
        mHeaderNoData.setText(R.string.no_data);
        int offset = (int) getContext().getResources().getDimension(R.dimen.offset_medium);
        mHeaderNoData.setPadding(offset, offset, offset, offset);
        mHeaderNoData.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));

        // Because this is a copy, later changes to the model's list do not reach the adapter on
        // their own.
        mAdapter = new DateListAdapter(getContext(),
                new ArrayList<>(PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDateRanges()),
                rangeDateChangeListener,
                null);

        listView.setAdapter(mAdapter);

        // Runs after setAdapter so an empty model shows the header straight away.
        checkCount();
    }

    private void initEvents() {
        mLlAddRecord.setOnClickListener(onClickListener);
    }

    private DateRangeRowListView.RangeDateChangeListener rangeDateChangeListener =
            new DateRangeRowListView.RangeDateChangeListener() {

        @Override
        public void onNew(DateRange dateRange) {
            mAdapter.addRecord(dateRange);

            // The adapter always takes the range, but the model skips it when an equal one with
            // the same four numbers is already there.
            if (!PczConfiguratorApp.getInstance().getDeviceModel().getDateRanges().contains(dateRange)) {
                PczConfiguratorApp.getInstance().getDeviceModel().getDateRanges().add(dateRange);
            }
            checkCount();
        }

        @Override
        public void onUpdate(DateRange dateRange, int pos) {
            // pos indexes the model list and the adapter alike, and List.set throws if it is out
            // of range.
            PczConfiguratorApp.getInstance().getDeviceModel().getDateRanges().set(pos, dateRange);
            mAdapter.update(dateRange, pos);
        }

        @Override
        public void onDeleteRecord(DateRange dateRange, int pos) {
        }
    };

    private void checkCount() {
        // mAdapter.getCount counts ranges only, never the header, because it asks the adapter and
        // not the list view.
        if (mAdapter.getCount() != 0) {
            listView.removeHeaderView(mHeaderNoData);
        } else {
            // Any exception from adding the header is dropped.
            try {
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
                RangeDateDialog dialog = new RangeDateDialog(getContext(), rangeDateChangeListener);
                // The dialog receives the next one-based number, so with three ranges it gets 4.
                dialog.bindData(mAdapter.getCount() + 1);
                dialog.show();
            }
        }
    };

    @Override
    public int getPageTitle() {
        return R.string.tab_date;
    }
}
