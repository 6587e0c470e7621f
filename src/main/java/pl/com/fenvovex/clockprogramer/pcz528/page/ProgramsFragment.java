/*
 * Lists the device model's programs, up to 256, with a no-data header row while empty. The adapter
 * holds a copy of the model's list, so each listener callback changes the adapter and the model at
 * the same position to keep them in step. The add button opens a ProgramDialog, and only one can
 * be open at a time.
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
import pl.com.fenvovex.clockprogramer.pcz528.adapters.ProgramListAdapter;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.ProgramDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.pcz528.views.ProgramRowListView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class ProgramsFragment extends BasePczFragment {


    /**
     * Adding is refused at exactly 256 programs, so the dialog numbers run 1 to 256.
     */
    private final int MAX_ITEM = 256;
    private ProgramListAdapter mAdapter;
    private CustomTextView mHeaderNoData;
    private ListView listView;
    private LinearLayout mLlAddRecord;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Applies AppTheme to the whole activity's theme, overriding existing attributes, before
        // inflating so the layout resolves its attributes from it.
        getActivity().getTheme().applyStyle(R.style.AppTheme, true);
        View view = inflater.inflate(R.layout.fragment_programs, container, false);

        init(view);
        initEvents();

        return view;
    }

    private void init(View view) {
        listView = view.findViewById(R.id.lvRecords);
        mLlAddRecord = view.findViewById(R.id.llAddRecord);

        mHeaderNoData = new CustomTextView(getContext());
        mHeaderNoData.setText(R.string.no_data);
        int offset = (int) getContext().getResources().getDimension(R.dimen.offset_medium);
        mHeaderNoData.setPadding(offset, offset, offset, offset);
        mHeaderNoData.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));

        mAdapter = new ProgramListAdapter(getContext(),
                new ArrayList<>(PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getPrograms()),
                programChangeListener,
                null);

        listView.setAdapter(mAdapter);

        checkCount();
    }

    private void initEvents() {
        mLlAddRecord.setOnClickListener(onClickListener);
    }

    private ProgramRowListView.ProgramChangeListener programChangeListener =
            new ProgramRowListView.ProgramChangeListener() {

                @Override
                public void onNew(Program data) {
                    mAdapter.addRecord(data);

                    // There is no contains check here, so an equal program is added to the model
                    // again.
                    PczConfiguratorApp.getInstance().getDeviceModel().getPrograms().add(data);
                    checkCount();
                }

                @Override
                public void onUpdate(Program data, int pos) {
                    // The same pos must be valid in both lists, and List.set throws otherwise.
                    PczConfiguratorApp.getInstance().getDeviceModel().getPrograms().set(pos, data);
                    mAdapter.update(data, pos);
                }

                @Override
                public void onDelete(Program data, int pos) {
                    mAdapter.removePos(pos);
                    // pos is an int, so this calls List.remove by index rather than by equal
                    // object.
                    PczConfiguratorApp.getInstance().getDeviceModel().getPrograms().remove(pos);
                    // Removing the last program brings the header back.
                    checkCount();
                }
            };

    private void checkCount() {
        // getCount asks the adapter itself, so the header row never counts as a program.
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
    /**
     * Non-null while a program dialog is open; the dismiss listener clears it, and until then the
     * add button ignores taps.
     */
    private ProgramDialog dataDialog = null;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // only one dialog at a time
            if (dataDialog != null) {
                return;
            }

            if (mAdapter.getCount() == MAX_ITEM) {
                Toast.makeText(getContext(), R.string.add_weekly_to_much, Toast.LENGTH_LONG).show();
            } else {
                dataDialog = new ProgramDialog(getContext(), programChangeListener);
                // The dialog receives the next one-based number, which is 1 for an empty list.
                dataDialog.bindData(mAdapter.getCount() + 1);
                // Clearing the field here is what lets the add button open a dialog again.
                dataDialog.setOnDismissListener(d -> {
                    dataDialog = null;
                });
                dataDialog.show();
            }
        }
    };

    @Override
    public int getPageTitle() {
        return R.string.tab_programs;
    }
}
