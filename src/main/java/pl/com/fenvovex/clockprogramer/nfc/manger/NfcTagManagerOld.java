/*
 * Drives NFC reading and writing for an Android activity: it sets up foreground dispatch, receives
 * tag intents and, based on a static write flag, hands each tag either to the decoder or to the
 * writer. Callbacks from both come back through the two listener fields. These update a shared
 * progress dialog, show PIN, info or error dialogs, store the decoded model in the application and
 * notify registered data listeners. A tap-a-tag info dialog is built by setRead or setWrite, shown
 * only once NFC is found enabled, and dropped when a tag arrives or dispatch is disabled.
 * initNfcSource must run before enableForegroundDispatch, since it creates the adapter, pending
 * intent, filters and tech list that dispatch uses.
 */
package pl.com.fenvovex.clockprogramer.nfc.manger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.converter.NfcTagDecoder;
import pl.com.fenvovex.clockprogramer.converter.NfcWriter;
import pl.com.fenvovex.clockprogramer.converter.Pcz528ModelEncoder;
import pl.com.fenvovex.clockprogramer.converter.utils.PinUtils;
import pl.com.fenvovex.clockprogramer.dialogs.AcceptingDialog;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.dialogs.ProgressDialogCustom;
import pl.com.fenvovex.clockprogramer.listeners.DecodeErrorStatus;
import pl.com.fenvovex.clockprogramer.listeners.DecoderTagResultListener;
import pl.com.fenvovex.clockprogramer.listeners.NfcNewDataListener;
import pl.com.fenvovex.clockprogramer.listeners.WriteErrorStatus;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.PinDialog;

public class NfcTagManagerOld implements NfcTagManager {

    private static final String TAG = NfcTagManagerOld.class.getSimpleName();

    /**
     * Read from callbacks that may run off the main thread, such as the PIN-encode executor;
     * volatile makes the assigned activity visible to them.
     */
    private volatile Activity mActivity;

    private final NfcTagDecoder mNfcTagDecoder;
    private final NfcWriter mNfcWriter;


    /**
     * Static, so the read or write mode is shared by every instance, including a manager built
     * later for another activity; true routes the next tag to the writer, false to the decoder.
     */
    private static boolean mWrite;


    private PendingIntent mPendingIntent;
    private NfcAdapter mAdapter;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private ProgressDialogCustom mProgressDialog;
    private AlertDialog mInfoWriteDialog;
    private List<NfcNewDataListener> mListeners;
    /**
     * Set when a write fails with ERROR_WHILE_WRITING_RECORDS and cleared only by a finished
     * write; while true, the next tag in write mode opens the accepting dialog instead of writing
     * at once.
     */
    private boolean isInterruptedWriting = false;
    /**
     * When false, initNfcSource skips the NFC-enabled check and its alert.
     */
    private boolean isShowAlert = true;
    private final AcceptingDialog mAcceptingDialog;
    /**
     * Both accepting-dialog buttons write the application's current model to the tag that readTag
     * saved in mTag; this one passes false as the last argument, the continue button passes true.
     */
    private final View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAcceptingDialog.dismiss();
            mNfcWriter.writeData(
                    ((PczConfiguratorApp) (mActivity.getApplication())).getDeviceModel(),
                    mTag,
                    false);
        }
    };

    private final View.OnClickListener onContinuuingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAcceptingDialog.dismiss();
            mNfcWriter.writeData(
                    ((PczConfiguratorApp) (mActivity.getApplication())).getDeviceModel(),
                    mTag,
                    true);
        }
    };
    private boolean isShowWriteDialog = false;
    /**
     * Holds the tag between readTag opening the accepting dialog and the user pressing one of its
     * buttons.
     */
    private Tag mTag = null;

    DecoderTagResultListener decoderTagResultListener =
            new DecoderTagResultListener() {
                // Called with the decoded model, and also posted here from the PIN path after
                // encoding on the executor; it does not switch threads itself, so it runs on
                // whichever thread invokes it.
                @Override
                public void onResult(DeviceModel deviceModel) {
                    PczConfiguratorApp.setDeviceModel(deviceModel);
                    if (mListeners != null) {
                        for (NfcNewDataListener listener : mListeners) {
                            listener.onNfcNewDataListener(deviceModel);
                        }
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onPinRequired(DeviceModel deviceModel, List<byte[]> tagData) {
                    mActivity.runOnUiThread(() -> {
                        dismissProgressDialog();
                        PinDialog pinDialog = new PinDialog(mActivity);
                        // Cancelling the PIN dialog is reported as a GENERAL decode error, which
                        // stops the read, closes progress and calls onError on each listener.
                        pinDialog.setOnCancelListener((dialogInterface) -> {
                                    dialogInterface.dismiss();
                                    onError(DecodeErrorStatus.GENERAL);
                                }

                        );

                        pinDialog.setOnAddClickListener((view) -> {
                            String text = pinDialog.getText();
                            // The PIN must be exactly four characters; any other length shows the
                            // generic PIN error, while a four-character PIN that canEncode rejects
                            // shows the bad-PIN error and keeps the dialog open. The hash is
                            // stored as the session PIN before canEncode is called.
                            if (text.length() == 4) {
                                int pin = PinUtils.hashPin(text);
                                PczConfiguratorApp.getInstance().setPinSession(pin);
                                Pcz528ModelEncoder encoder = new Pcz528ModelEncoder();
                                boolean resultPin = encoder.canEncode(deviceModel, tagData);

                                if (resultPin) {
                                    pinDialog.dismiss();

                                    // Encoding runs on a new single-thread executor; the handler
                                    // on the main looper brings the result back so onResult and
                                    // its listeners run on the main thread. createAndShowProgrss
                                    // posts itself to the UI thread, so calling it from the
                                    // executor is allowed.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    ExecutorService executor = Executors.newSingleThreadExecutor();

                                    executor.execute(() -> {
                                        createAndShowProgrss(mActivity.getString(R.string.progress_read_device));
                                        DeviceModel model = encoder.encode(deviceModel, tagData);

                                        PczConfiguratorApp.setDeviceModel(model);
                                        handler.post(() -> onResult(model));
                                    });
                                } else {
                                    pinDialog.setError(mActivity.getResources().getString(R.string.pin_error_bad));
                                }
                            } else {
                                pinDialog.setError(mActivity.getResources().getString(R.string.pin_error));
                            }
                        });
                        pinDialog.show();
                    });
                }


                @Override
                public void onTagReadProgressChange(int progress) {
                    mActivity.runOnUiThread(() -> {
                        Log.d("TEST", "progress read " + progress);
                        if (NfcTagManagerOld.this.mProgressDialog != null) {
                            // Reading fills the first half of the bar: read progress 60 shows as
                            // 60 / 2 = 30.
                            mProgressDialog.setProgress(progress / 2);
                        }
                    });
                }

                @Override
                public void onTagDecodeProgressChange(int progress) {
                    Log.d("TEST", "progress decode " + progress);
                    if (NfcTagManagerOld.this.mProgressDialog != null) {
                        // Decoding fills the second half: decode progress 60 shows as 60 / 2 + 50
                        // = 80. Unlike read progress this is not posted to the UI thread, so it
                        // runs on the decoder's calling thread.
                        mProgressDialog.setProgress(progress / 2 + 50);
                    }
                }

                @Override
                public void onError(DecodeErrorStatus status) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only GENERAL and DEVICE_NOT_SUPPORTED get a toast; any other status
                            // goes straight to the cleanup below, which runs for every status.
                            switch (status) {

                                case GENERAL:
                                    Toast.makeText(mActivity, mActivity.getString(R.string.not_read_data), Toast.LENGTH_LONG).show();
                                    break;
                                case DEVICE_NOT_SUPPORTED:
                                    Toast.makeText(mActivity, mActivity.getString(R.string.device_not_supported), Toast.LENGTH_LONG).show();
                                    break;
                            }

                            mNfcTagDecoder.stopRead();
                            dismissProgressDialog();
                            if (mListeners != null) {
                                for (NfcNewDataListener listener : mListeners) {
                                    listener.onError();
                                }
                            }
                        }
                    });
                }
            };

    WriteStatusChangeListener writeStatusChangeListener = new WriteStatusChangeListener() {
        @Override
        public void onWriteFinished() {
            Log.d("TEST", "write finish ");
            // The dialogs are shown only while the activity is still alive; the listener
            // notification and state reset below run regardless.
            if (mActivity != null && !mActivity.isFinishing()) {
                dismissProgressDialog();
                InfoDialog.showInfoDialog(
                        mActivity,
                        mActivity.getString(R.string.information),
                        mActivity.getString(R.string.save_device_finish));
                }
            // The catch ignores any exception, so a listener list that was never created, or a
            // failing listener, cannot stop the mode reset that follows.
            try {
                for (NfcNewDataListener listener : mListeners) {
                    listener.onNfcNewWriteListener(true);
                }
            } catch (Exception e) {
            }

            // A finished write returns the manager to read mode and clears the interrupted flag,
            // so the next write starts without the accepting dialog.
            setWrite(false);
            isInterruptedWriting = false;
        }

        @Override
        public void onProgressChange(int percentage) {
            try {

                if (mProgressDialog != null) {
                    boolean destroyed = false;
                    if (mActivity != null) {
                        destroyed = mActivity.isDestroyed();
                    }
                    // With no usable activity the progress is set directly on the calling thread;
                    // otherwise the update is posted to the UI thread.
                    if (mActivity == null || mActivity.isFinishing() || destroyed) {
                        mProgressDialog.setProgress(percentage);
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.setProgress(percentage);
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(WriteErrorStatus writeError) {

            Log.d("TEST", "error write " + writeError);

            dismissProgressDialog();

            boolean destroyed = false;
            if (mActivity != null) {
                destroyed = mActivity.isDestroyed();
            }
            if (mActivity != null && !mActivity.isFinishing() && !destroyed) {

                // A wrong PIN opens a PIN dialog; accepting a four-character PIN stores its hash
                // as the session PIN and re-enters write mode, which rebuilds the write info
                // dialog. The click comes after the setWrite(false) at the end of this method, so
                // write mode is re-enabled only once the user supplies a PIN.
                if (writeError == WriteErrorStatus.WRONG_PIN) {
                    mActivity.runOnUiThread(() -> {
                        PinDialog pinDialog = new PinDialog(mActivity);
                        pinDialog.setOnAddClickListener((view) -> {
                            String text = pinDialog.getText();
                            if (text.length() == 4) {
                                int pin = PinUtils.hashPin(text);
                                PczConfiguratorApp.getInstance().setPinSession(pin);

                                pinDialog.dismiss();
                                setWrite(true);

                            } else {
                                pinDialog.setError(mActivity.getResources().getString(R.string.pin_error));
                            }
                        });
                        pinDialog.show();
                    });
                } else if (writeError == WriteErrorStatus.WRONG_DEVICE) {
                    InfoDialog.showInfoDialog(mActivity, mActivity.getString(R.string.information), mActivity.getString(R.string.record_not_for_this_device));
                } else {
                    InfoDialog.showInfoDialog(mActivity, mActivity.getString(R.string.information), mActivity.getString(R.string.save_device_finish_error));
                }
            }

            if (mListeners != null) {
                for (NfcNewDataListener listener : mListeners) {
                    listener.onNfcNewWriteListener(false);
                }
            }

            // Every write error leaves write mode; only ERROR_WHILE_WRITING_RECORDS marks the
            // write as interrupted, and other errors leave that flag as it was.
            setWrite(false);
            if (writeError == WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS) {
                isInterruptedWriting = true;
            }
        }
    };
    /**
     * Pressing the info dialog's button leaves write mode and drops the dialog.
     */
    private final DialogInterface.OnClickListener onClickAlertListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mWrite = false;
            dismissInfoWriteDialog();
        }
    };

    /**
     * Wires this manager's listeners into a new decoder and writer and builds the accepting dialog
     * once; the activity given here is used for every later dialog, toast and NFC call.
     */
    NfcTagManagerOld(Activity activity, final boolean isShowAlert) {
        this.mActivity = activity;
        this.isShowAlert = isShowAlert;
        mNfcTagDecoder = new NfcTagDecoder();
        mNfcWriter = new NfcWriter();
        mNfcTagDecoder.setDecoderTagResultListener(decoderTagResultListener);
        mNfcWriter.setmWriteStatusChangeListener(writeStatusChangeListener);
        mAcceptingDialog = new AcceptingDialog(this.mActivity);
        mAcceptingDialog.onCancelClickListener(onCancelClickListener);
        mAcceptingDialog.setOnAddClickListener(onContinuuingClickListener);
    }



    @Override
    public void registerNfcNewDataListener(NfcNewDataListener listener) {

        // The list is created on first registration; it can hold the same listener more than once,
        // and each copy is notified, while unregistering removes one copy.
        if (mListeners == null) {
            this.mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
    }

    @Override
    public void unregisterNfcNewDataListener(NfcNewDataListener listener) {
        if (this.mListeners != null) {
            this.mListeners.remove(listener);
        }
    }

    @Override
    public boolean initNfcSource(Class<? extends Activity> targetActivity) {
        // Returns false when the device has no NFC adapter, leaving the other NFC fields unset;
        // foreground dispatch calls then do nothing because they check the adapter.
        mAdapter = NfcAdapter.getDefaultAdapter(mActivity);
        if (mAdapter == null) {
            return false;
        }
        // From API 31 a PendingIntent must state its mutability; it is mutable so the system can
        // add the tag extras to the intent. SINGLE_TOP delivers the tag to a running target
        // activity instead of starting a new one.
        if (Build.VERSION.SDK_INT >= 31) {
            mPendingIntent = PendingIntent.getActivity(mActivity, 0,
                    new Intent(mActivity, targetActivity).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        } else {
            mPendingIntent = PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, targetActivity).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }
        IntentFilter filterTagDiscover = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        filterTagDiscover.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter filterNdef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filterNdef.addCategory(Intent.CATEGORY_DEFAULT);
        // If the MIME type from resources is rejected, the error is only logged and the NDEF
        // filter stays in the list without a data type.
        try {
            filterNdef.addDataType(mActivity.getString(R.string.mime_type));
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Log.e(TAG, "error", e);
        }
        IntentFilter filterTech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        mFilters = new IntentFilter[]{filterTagDiscover, filterNdef, filterTech};
        // The tech list applies to ACTION_TECH_DISCOVERED and limits it to MIFARE Classic tags.
        mTechLists = new String[][]{{MifareClassic.class.getName()}};
        if (isShowAlert) {
            checkNfcIsTurnOn();
        }
        return true;
    }

    @Override
    public void onResume() {
        if (mAdapter == null) {
            return;
        }
        if (mInfoWriteDialog != null) {
            mAdapter.isEnabled();
        }
    }

    private void checkNfcIsTurnOn() {
        if (mAdapter == null) {
            return;
        }
        // With NFC off, an alert offers the system NFC settings, and its cancel button only closes
        // it. With NFC on, a pending info dialog is shown if it is not already visible.
        if (!mAdapter.isEnabled()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            alert.setTitle(R.string.information);
            alert.setMessage(R.string.nfc_turn_off_info);
            alert.setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent setnfc = new Intent(Settings.ACTION_NFC_SETTINGS);
                    mActivity.startActivity(setnfc);
                }
            });
            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();

        } else {
            if (mInfoWriteDialog != null && !mInfoWriteDialog.isShowing()) {
                isShowWriteDialog = true;
                mInfoWriteDialog.show();
            }
        }
    }

    @Override
    public void enableForegroundDispatch() {
        Log.i(TAG, "enable");
        // Does nothing if initNfcSource found no adapter or was not called.
        if (mAdapter != null) {
            mAdapter.enableForegroundDispatch(mActivity, mPendingIntent, mFilters, mTechLists);
        }
    }

    @Override
    public void stopRead() {
        mNfcTagDecoder.stopRead();
    }

    @Override
    public void stopWrite() {
        mNfcWriter.stopWrite();
    }

    @Override
    public void disableForegroundDispatch() {
        Log.i(TAG, "disable");

        // The info dialog is dropped here, so after dispatch is re-enabled the prompt returns only
        // when setRead or setWrite builds a new one.
        dismissInfoWriteDialog();

        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(mActivity);
        }
    }

    @Override
    public void setRead() {
        // Clears write mode and replaces any info dialog with the read prompt, which
        // checkNfcIsTurnOn then shows if NFC is enabled.
        mWrite = false;
        if (mInfoWriteDialog != null) {
            dismissInfoWriteDialog();
        }
        mInfoWriteDialog =
                InfoDialog.getDialog(mActivity,
                        mActivity.getString(R.string.information),
                        mActivity.getString(R.string.info_about_read),
                        onClickAlertListener);
        checkNfcIsTurnOn();
    }

    @Override
    public void setWrite(boolean write) {

        // Only true builds the write prompt; false just clears the mode and leaves any existing
        // info dialog in place.
        if (write) {
            if (mInfoWriteDialog != null) {
                dismissInfoWriteDialog();
            }
            mInfoWriteDialog = InfoDialog.getDialog(
                    mActivity,
                    mActivity.getString(R.string.information),
                    mActivity.getString(R.string.info_about_write),
                    onClickAlertListener);
            checkNfcIsTurnOn();
        }

        mWrite = write;
    }


    @Override
    public boolean isWriteMode() {
        return mWrite;
    }

    /**
     * Odczyt TAGA z intencji NFC.
     */
    @Override
    public void resolveIntent(Intent intent) {
        Log.d(TAG, "resolveIntent");
        // The prompt is closed as soon as any intent arrives; the three NFC actions are handled
        // the same way and any other action is ignored.
        dismissInfoWriteDialog();
        String action = intent.getAction();
        Log.i(TAG, "action " + action);
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Log.i(TAG, "ODczytano TAG");
            readTag(intent);
        } else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            Log.i(TAG, "ODczytano TAG");
            readTag(intent);
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Log.i(TAG, "ODczytano TAG");
            readTag(intent);
        }
    }

    private void
    readTag(Intent intent) {

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (!mWrite) {

            // In read mode decoding starts before the progress dialog is posted to the UI thread.
            mNfcTagDecoder.decode(tag);
            createAndShowProgrss(mActivity.getString(R.string.progress_read_device));

        } else {
            // After an interrupted write the tag is kept and the user chooses in the accepting
            // dialog how to write; the progress dialog below opens in both branches.
            if (isInterruptedWriting) {
                mTag = tag;
                mAcceptingDialog.show();
            } else {
                mNfcWriter.writeData(
                        ((PczConfiguratorApp) (mActivity.getApplication())).getDeviceModel(),
                        tag,
                        false);
            }

            createAndShowProgrss(mActivity.getString(R.string.progress_write_device));
        }
    }


    private void dismissProgressDialog() {

        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "dissmissProgresDialog(), error dismiss progress dialog", e);
            }
        }
    }

    private void createAndShowProgrss(String message) {

        // Posted to the UI thread so callers on other threads, such as the encode executor, can
        // use it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "creareAndShowProgress()");
                dismissProgressDialog();

                try {
                    // One progress dialog is created lazily and reused, with later calls only
                    // changing its message. If creation or setMessage throws, the error is logged
                    // and nothing is shown.
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialogCustom(
                                mActivity,
                                mActivity.getString(R.string.progress_decode_device));
                    }
                    mProgressDialog.setMessage(message);
                } catch (Exception e) {
                    Log.e(TAG, "error");
                    return;
                }

                try {
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }

                    // Opening progress also closes the tap prompt.
                    dismissInfoWriteDialog();
                } catch (Exception e) {
                }
            }
        });
    }

    private void dismissInfoWriteDialog() {
        Log.d(TAG, "dismissInfoWriteDialog()");
        if (mInfoWriteDialog != null) {
            Log.d(TAG, "dismissInfoWriteDialog(), dismiss");
            mInfoWriteDialog.dismiss();
            // Clearing the field means checkNfcIsTurnOn will not show this dialog again.
            mInfoWriteDialog = null;
        }
    }


}
