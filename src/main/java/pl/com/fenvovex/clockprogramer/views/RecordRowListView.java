/*
 * List row for one scheduled record. bindData sets the title text, makes it larger and bold when
 * the record is the current one, and sets an on/off state icon. Tapping the row opens a
 * RecordDataDialog; this row's own RecordChangeListener receives the dialog's update and delete
 * events, keeps the edited model and forwards them to the listener given in bindData. The title
 * format depends on the device id, read from the application on every call, and on the showDays
 * flag.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.RecordDataDialog;
import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class RecordRowListView extends LinearLayout {

    private final String TAG = "RecordRowListView";
    private CustomTextView mTxtTitle;
    private ImageView mIvDel;
    private ImageView mIvState;
    private RecordModel mRecordModel;
    private RecordChangeListener mRecordChangeListener;
    /**
     * Both flags are passed on to the dialog, and showDays also chooses the title layout; they
     * only hold meaningful values after bindData.
     */
    private boolean showDays;
    private boolean showEndTime;


    public RecordRowListView(Context context) {
        super(context);
        init();
    }


    public RecordRowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.record_row_layout, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        mTxtTitle = (CustomTextView) findViewById(R.id.tvTitle);
        mIvDel = (ImageView) findViewById(R.id.ivDel);
        mIvState = (ImageView) findViewById(R.id.ivState);
    }

    private void initEvents() {
        setOnClickListener(onClickListener);
        mIvDel.setOnClickListener(onClickListener);
    }

    /**
     * Holds the open dialog only so the dismiss callback can clear it; a new dialog is built on
     * every row tap.
     */
    private RecordDataDialog dataDialog = null;
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ivDel) {
                // The position passed on is the model's own getPos, not the position given to
                // bindData.
                mRecordChangeListener.onDeleteRecord(mRecordModel, mRecordModel.getPos());
            } else {
                Log.d(TAG, mRecordModel.toString());

                // The device type is looked up at click time. shouldShowDays(deviceType), which is
                // false for the 527 and 529 devices, is passed to the dialog alongside the
                // showDays flag given to its constructor.
                int deviceType = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId();
                dataDialog = new RecordDataDialog(getContext(),
                        listener,
                        showEndTime, showDays);
                dataDialog.bindData(mRecordModel, mRecordModel.getPos(), shouldShowDays(deviceType));
                dataDialog.setOnDismissListener((dialogInterface) -> dataDialog = null);
                dataDialog.show();
            }
        }
    };

    /**
     * Must be called before any tap, because the click handler uses mRecordModel and
     * mRecordChangeListener without null checks. The touch listener is replaced only when a
     * non-null one is given, so a reused row otherwise keeps its earlier one.
     */
    public void bindData(RecordModel recordModel, RecordChangeListener recordChangeListener, int position,
                         OnTouchListener listener, boolean showDays, boolean showEndTime) {
        this.showDays = showDays;
        this.showEndTime = showEndTime;
        if (listener != null) {
            setOnTouchListener(listener);
        }
        // Both branches set size and typeface, so a reused row never keeps the styling of the
        // previous record.
        if (recordModel.isActual()) {
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_def));
            mTxtTitle.setTypeface(null, Typeface.BOLD);
        } else {
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_small));
            mTxtTitle.setTypeface(null, Typeface.NORMAL);
        }
        mTxtTitle.setText(createTitle(recordModel, showDays));
        mRecordModel = recordModel;
        mRecordChangeListener = recordChangeListener;
        if (recordModel.isStateOn()) {
            mIvState.setImageResource(R.drawable.ic_on);
        } else {
            mIvState.setImageResource(R.drawable.ic_off);
        }
    }

    /**
     * Relays dialog results to the owner. An update replaces the bound model so a later tap edits
     * the new values, and both update and delete report the model's getPos rather than the
     * position argument.
     */
    RecordChangeListener listener = new RecordChangeListener() {

        @Override
        public void onUpdateRecordModel(RecordModel recordModel, int position) {
            mRecordModel = recordModel;
            if (mRecordChangeListener != null) {
                mRecordChangeListener.onUpdateRecordModel(mRecordModel, mRecordModel.getPos());
            }
        }

        @Override
        public void onNewRecordModel(RecordModel recordModel) {

        }

        @Override
        public void onDeleteRecord(RecordModel recordModel, int position) {
            if (mRecordChangeListener != null) {
                mRecordChangeListener.onDeleteRecord(mRecordModel, mRecordModel.getPos());
            }
        }
    };

    private String createTitle(RecordModel recordModel, boolean showDays) {
        Log.d(TAG, "createTitle(), recordModel: " + recordModel.toString());
        StringBuilder sb = new StringBuilder();
        int deviceType = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId();
        // Device 27 without day view: date followed by start and end time
        if (deviceType == CommonUtils.PCZ_527_ID && !showDays) {
            // For example, day 3, month 5, start 545 and end 600 give "3.5 - " + hour text + "
            // 9:05 - " + hour text + " 10:00", where hour text is the R.string.hour string.
            sb.append(recordModel.getDays().getDay() + "." + recordModel.getDays().getMonth());
            sb.append(" - ");
            sb.append(getContext().getString(R.string.hour));
            sb.append(getTimeFromInt(recordModel.getTimeMinutes()));
            sb.append(" - ");
            sb.append(getContext().getString(R.string.hour));
            sb.append(getTimeFromInt(recordModel.getTimeEndMinutes()));
        } else {
            sb.append(getDay(recordModel.getDays()));
            sb.append(" - ");
            sb.append(getContext().getString(R.string.hour));
            sb.append(getTimeFromInt(recordModel.getTimeMinutes()));
            sb.append(" - ");
            // The record label takes the record position as its only format argument.
            String comment = String.format(getContext().getString(R.string.record), String.valueOf(recordModel.getPos()));
            sb.append(comment);
        }
        return sb.toString();
    }

    /**
     * Builds the day part of the title and returns an empty string when no weekday is set outside
     * the 529 branch.
     */
    private String getDay(RecordDays recordDays) {
        List<String> listDays = new ArrayList<String>();
        String date = "";
        int deviceId = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId();

        if (deviceId == CommonUtils.PCZ_529_ID) {
            // The 529 device shows the day number plus the month name from the default locale, for
            // example day 3, month 5 gives 3 followed by the fifth month's name.
            date += recordDays.getDay() + "." + getMonth(recordDays.getMonth());
        } else {
            int counter = 0;


            // Collects day names in Monday-to-Sunday order, and date also keeps the name added
            // last.
            if (recordDays.isMonday()) {
                date = getContext().getString(R.string.monday);
                listDays.add(date);
                counter++;
            }
            if (recordDays.isTuesday()) {
                date = getContext().getString(R.string.tuesday);
                listDays.add(date);
                counter++;
            }
            if (recordDays.isWednesday()) {
                date = getContext().getString(R.string.wednesday);
                listDays.add(date);
                counter++;
            }
            if (recordDays.isThursday()) {
                date = getContext().getString(R.string.thursday);
                listDays.add(date);
                counter++;
            }
            if (recordDays.isFriday()) {
                date = getContext().getString(R.string.fraiday);
                listDays.add(date);
                counter++;
            }
            if (recordDays.isSaturday()) {
                date = getContext().getString(R.string.saturday);
                listDays.add(date);
                counter++;
            }

            if (recordDays.isSunday()) {
                date = getContext().getString(R.string.sunday);
                listDays.add(date);
                counter++;
            }


            // For the 527 device, all seven days collapse to a Monday-Sunday range, and any other
            // set is listed comma-separated, for example Monday, Friday.
            if (deviceId == CommonUtils.PCZ_527_ID) {
                if (counter == 7) {
                    date = getContext().getString(R.string.monday) + "-" + getContext().getString(R.string.sunday);
                } else {
                    date = TextUtils.join(", ", listDays);
                }
            } else {
                // For other devices, only counts of 2, 5 and 7 are replaced by fixed ranges,
                // chosen by count alone; for any other count, date stays the name of the last set
                // day.
                if (counter == 2) {
                    date = getContext().getString(R.string.saturday) + "-" + getContext().getString(R.string.sunday);
                } else if (counter == 5) {
                    date = getContext().getString(R.string.monday) + "-" + getContext().getString(R.string.fraiday);
                } else if (counter == 7) {
                    date = getContext().getString(R.string.monday) + "-" + getContext().getString(R.string.sunday);
                }
            }
        }
        return date;
    }


    /**
     * Maps a 1-based month to its DateFormatSymbols name in the default locale, and values below 1
     * fall back to the first month.
     */
    public String getMonth(int month) {
        String monthString;
        if (month < 1) {
            monthString = new DateFormatSymbols().getMonths()[1 - 1];
        } else {
            monthString = new DateFormatSymbols().getMonths()[month - 1];
        }
        return monthString;
    }

    /**
     * Turns minutes into H:MM with a leading space and an unpadded hour, for example 545 gives "
     * 9:05".
     */
    private String getTimeFromInt(int time) {
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append((time / 60));
        sb.append(":");
        int min = time % 60;
        if (min < 10) {
            sb.append("0" + min);
        } else {
            sb.append(min);
        }
        return sb.toString();
    }

    /**
     * True for every device id except the 527 and 529 devices.
     */
    private boolean shouldShowDays(int deviceType) {
        return deviceType != CommonUtils.PCZ_527_ID && deviceType != CommonUtils.PCZ_529_ID;
    }

}
