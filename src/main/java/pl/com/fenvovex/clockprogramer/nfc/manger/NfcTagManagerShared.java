/*
 * Connects Android NFC foreground dispatch to a PczService that reads device configuration from a
 * MIFARE Classic tag or writes it back. initNfcSource builds the pending intent, intent filters
 * and tech list, and enableForegroundDispatch routes discovered tags to the activity. The activity
 * passes each intent to resolveIntent, and readTag then either starts a read, reported through
 * decoderTagResultListener, or a write of the app's current device model, reported through
 * writeStatusChangeListener. setRead and setWrite choose the mode through the static write flag
 * and show an instruction dialog until a tag arrives. A PIN dialog appears when a read needs a PIN
 * or a write reports a wrong PIN, and the hashed PIN becomes the app's PIN session.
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
import pl.com.fenvovex.clockprogramer.dialogs.AcceptingDialog;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.dialogs.ProgressDialogCustom;
import pl.com.fenvovex.clockprogramer.listeners.NfcNewDataListener;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.PinDialog;
import pl.com.fenvovex.clockprogramer.shared.BlockWriterImpl;
import pl.com.fenvovex.clockprogramer.shared.DateTimeProviderImpl;
import pl.com.fenvovex.clockprogramer.shared.DecodeErrorStatus;
import pl.com.fenvovex.clockprogramer.shared.DecoderTagResultListener;
import pl.com.fenvovex.clockprogramer.shared.NfcConnectionImpl;
import pl.com.fenvovex.clockprogramer.shared.PczService;
import pl.com.fenvovex.clockprogramer.shared.PczServiceImpl;
import pl.com.fenvovex.clockprogramer.shared.WriteErrorStatus;
import pl.com.fenvovex.clockprogramer.shared.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.shared.converter.Pcz528ModelEncoder;
import pl.com.fenvovex.clockprogramer.shared.converter.utils.PinUtils;
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel;

public class NfcTagManagerShared implements NfcTagManager {

    private static final String TAG = NfcTagManagerShared.class.getSimpleName();
    /**
     * Static, so one value is shared by every instance. readTag uses it to choose between read and
     * write. It is cleared after each write outcome and when the instruction dialog's button is
     * clicked.
     */
    private static boolean mWrite;

    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;

    private List<NfcNewDataListener> mListeners;

    /**
     * Set only when a write fails with ERROR_WHILE_WRITING_RECORDS, and reset when a write
     * finishes. While it is true, the next write tag opens mAcceptingDialog instead of starting
     * the write at once.
     */
    private boolean isInterruptedWriting = false;
    /**
     * Only initNfcSource checks this. setRead and setWrite call checkNfcIsTurnOn whatever its
     * value.
     */
    private boolean isShowAlert = true;

    /**
     * Restarts the write on the tag that readTag stored in mTag. It passes false as the last write
     * argument, just like an ordinary write in readTag.
     */
    private final View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAcceptingDialog.dismiss();
            createAndShowProgrss(mActivity.getString(R.string.progress_write_device));
            pczService.write(DeviceModelTransformer.toShared(((PczConfiguratorApp) mActivity.getApplication()).getDeviceModel()),
                    writeStatusChangeListener,
                    new NfcConnectionImpl(mTag),
                    new BlockWriterImpl(mTag),
                    ((PczConfiguratorApp) mActivity.getApplication()).getPinSession(),
                    false);
        }
    };

    /**
     * Differs from the cancel listener only in passing true as the final write argument.
     */
    private final View.OnClickListener onContinuuingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAcceptingDialog.dismiss();
            createAndShowProgrss(mActivity.getString(R.string.progress_write_device));
            pczService.write(DeviceModelTransformer.toShared(((PczConfiguratorApp) mActivity.getApplication()).getDeviceModel()),
                    writeStatusChangeListener,
                    new NfcConnectionImpl(mTag),
                    new BlockWriterImpl(mTag),
                    ((PczConfiguratorApp) mActivity.getApplication()).getPinSession(),
                    true);
        }
    };

    /**
     * Flaga okreslajaca czy okno jest wyswietlone
     */
    private boolean isShowWriteDialog = false;
    /**
     * Object przechowujacy tag NFC
     */
    private Tag mTag = null;
    /**
     * Volatile so that a new value is visible across threads. The write callbacks use it both as a
     * context and to check whether the activity is still alive.
     */
    private volatile Activity mActivity;
    private final AcceptingDialog mAcceptingDialog;

    /**
     * Instruction dialog shown while waiting for a tag. dismissInfoWriteDialog sets it to null, so
     * null means no dialog is pending.
     */
    private AlertDialog mInfoWriteDialog;

    private PczService pczService;
    private ProgressDialogCustom mProgressDialog;

    /**
     * Wires both accepting-dialog buttons once. The single service instance created here is reused
     * for every read and write.
     */
    public NfcTagManagerShared(Activity activity, boolean isShowAlert) {
        mActivity = activity;
        this.isShowAlert = isShowAlert;
        mAcceptingDialog = new AcceptingDialog(mActivity);
        mAcceptingDialog.onCancelClickListener(onCancelClickListener);
        mAcceptingDialog.setOnAddClickListener(onContinuuingClickListener);
        pczService = new PczServiceImpl(new DateTimeProviderImpl(), false);
    }

    @Override
    public void registerNfcNewDataListener(NfcNewDataListener listener) {
        // Created lazily, so the list stays null until the first listener registers.
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
    }

    @Override
    public void unregisterNfcNewDataListener(NfcNewDataListener listener) {
        // Requires an earlier registerNfcNewDataListener call, because only that method creates
        // the list.
        mListeners.remove(listener);
    }

    @Override
    public boolean initNfcSource(Class<? extends Activity> intentActivtyClass) {
        mAdapter = NfcAdapter.getDefaultAdapter(mActivity);
        // Check for available NFC Adapter 
        if (mAdapter == null) {
            return false;
        }
        // From Android 12 (S), a PendingIntent must declare its mutability. It is mutable here so
        // that the NFC service can add the tag extras to it. SINGLE_TOP delivers the tag to the
        // running activity instead of starting a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPendingIntent = PendingIntent.getActivity(mActivity, 0,
                    new Intent(mActivity, intentActivtyClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        } else {
            mPendingIntent = PendingIntent.getActivity(mActivity, 0,
                    new Intent(mActivity, intentActivtyClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        IntentFilter mimeFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        mimeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // A malformed MIME type from resources is only logged, and the NDEF filter stays in the
        // array.
        try {
            mimeFilter.addDataType(mActivity.getString(R.string.mime_type));
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Log.e(TAG, "error", e);
        }

        IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

        mFilters = new IntentFilter[]{
                filter, mimeFilter, techFilter
        };
        // The tech filter only matches tags that support MifareClassic.
        mTechLists = new String[][]{new String[]{
                MifareClassic.class.getName()}
        };
        if (isShowAlert) {
            checkNfcIsTurnOn();
        }
        // True means an adapter exists, even if NFC is turned off.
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

    /**
     * If NFC is off, offers to open the system NFC settings and leaves the instruction dialog
     * hidden. Otherwise it shows the pending instruction dialog if it is not already visible.
     */
    private void checkNfcIsTurnOn() {
        if (mAdapter == null) {
            return;
        }
        if (!mAdapter.isEnabled()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.information);
            builder.setMessage(R.string.nfc_turn_off_info);

            builder.setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    mActivity.startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });

            builder.show();
        } else if (mInfoWriteDialog != null && !mInfoWriteDialog.isShowing()) {
            isShowWriteDialog = true;
            mInfoWriteDialog.show();
        }
    }

    /**
     * Android allows foreground dispatch only while the activity is in the foreground, so this
     * call is paired with disableForegroundDispatch. mPendingIntent and mFilters come from
     * initNfcSource, which must run first.
     */
    @Override
    public void enableForegroundDispatch() {
        Log.i(TAG, "enable");
        if (mAdapter != null) {
            mAdapter.enableForegroundDispatch(mActivity, mPendingIntent, mFilters, mTechLists);
        }
    }

    @Override
    public void stopRead() {
        pczService.stopRead();
    }

    @Override
    public void stopWrite() {
        pczService.stopWrite();
    }

    @Override
    public void disableForegroundDispatch() {
        Log.i(TAG, "disable");
        // Leaving foreground dispatch also closes any pending instruction dialog.
        dismissInfoWriteDialog();
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(mActivity);
        }
    }


    @Override
    public void setRead() {
        mWrite = false;
        // Closes the previous instruction dialog before replacing it, so only one is ever
        // referenced.
        if (mInfoWriteDialog != null) {
            dismissInfoWriteDialog();
        }
        mInfoWriteDialog = InfoDialog.getDialog(mActivity, mActivity.getString(R.string.information),
                mActivity.getString(R.string.info_about_read), onClickAlertListener);
        checkNfcIsTurnOn();
    }

    /**
     * Closing the instruction dialog also drops write mode, so a later tag is read rather than
     * written.
     */
    private final DialogInterface.OnClickListener onClickAlertListener = (dialog, which) -> {
        mWrite = false;
        dismissInfoWriteDialog();
    };

    @Override
    public void setWrite(boolean write) {
        // setWrite(false) only clears the flag and leaves any dialog as it is.
        if (write) {
            if (mInfoWriteDialog != null) {
                dismissInfoWriteDialog();
            }
            mInfoWriteDialog = InfoDialog.getDialog(mActivity, mActivity.getString(R.string.information),
                    mActivity.getString(R.string.info_about_write), onClickAlertListener);
            checkNfcIsTurnOn();
        }
        mWrite = write;
    }

    @Override
    public boolean isWriteMode() {
        return mWrite;
    }

    @Override
    public void resolveIntent(Intent intent) {
        Log.d(TAG, "resolveIntent");

        // The instruction dialog is closed for every intent. All three NFC actions go to readTag,
        // and any other action does nothing more.
        dismissInfoWriteDialog();
        String action = intent.getAction();
        Log.i(TAG, "action " + action);
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            readTag(intent);
        } else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            readTag(intent);
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            readTag(intent);
        }
    }

    DecoderTagResultListener decoderTagResultListener = new DecoderTagResultListener() {

        @Override
        public void onResult(DeviceModel deviceModel) {
            Log.d(TAG, "onResult()");
            // Runs on the UI thread. fromShared is called once for the app's stored model and once
            // more for each listener.
            mActivity.runOnUiThread(() -> {

                PczConfiguratorApp.setDeviceModel(DeviceModelTransformer.fromShared(deviceModel));
                if (mListeners != null) {
                    for (NfcNewDataListener listener : mListeners) {
                        listener.onNfcNewDataListener(DeviceModelTransformer.fromShared(deviceModel));
                    }
                }
                dismissProgressDialog();
            });
        }

        @Override
        public void onPinRequired(DeviceModel deviceModelPin, List<byte[]> blocks) {
            Log.d(TAG, "onPinRequired");
            // Cancelling the PIN dialog reports GENERAL. That shows the not-read toast, stops
            // reading and notifies the listeners' onError.
            mActivity.runOnUiThread(() -> {
                dismissProgressDialog();
                PinDialog pinDialog = new PinDialog(mActivity);
                pinDialog.setOnCancelListener(dialogInterface -> {
                    dialogInterface.dismiss();
                    onError(DecodeErrorStatus.GENERAL);
                });
                pinDialog.setOnAddClickListener(view -> {

                    String text = pinDialog.getText();
                    // Only exactly four characters are accepted; any other length shows pin_error
                    // and keeps the dialog open.
                    if (text.length() == 4) {
                        int pinValue = PinUtils.hashPin(text);
                        PczConfiguratorApp.getInstance().setPinSession(pinValue);
                        Pcz528ModelEncoder pcz528ModelEncoder = new Pcz528ModelEncoder();
                        // The raw blocks are checked against the newly stored session PIN. If the
                        // check fails, the dialog stays open with pin_error_bad.
                        if (pcz528ModelEncoder.canEncode(deviceModelPin, blocks, ((PczConfiguratorApp) mActivity.getApplication()).getPinSession())) {
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Encoding runs on a single-thread executor, and the result is posted
                            // to the main looper for onResult. onResult stores the model again,
                            // notifies the listeners and dismisses the progress dialog.
                            executor.execute( () -> {
                                pinDialog.dismiss();
                                createAndShowProgrss(mActivity.getString(R.string.progress_read_device));
                                final DeviceModel pcz528Model = pcz528ModelEncoder.encode(deviceModelPin, blocks);
                                PczConfiguratorApp.setDeviceModel(DeviceModelTransformer.fromShared(pcz528Model));
                                handler.post(() -> {
                                    onResult(pcz528Model);
                                });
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
                if (mProgressDialog != null) {
                    // Reading fills the first half of the bar and decoding the second. For
                    // example, read progress 37 shows as 18 (integer division), and decode
                    // progress 37 shows as 18 + 50 = 68.
                    mProgressDialog.setProgress(progress / 2);
                }
            });
        }

        @Override
        public void onTagDecodeProgressChange(int progress) {
            Log.d("TEST", "progress decode " + progress);

            if (mProgressDialog != null) {
                mProgressDialog.setProgress((progress / 2) + 50);
            }

        }

        @Override
        public void onError(final DecodeErrorStatus status) {
            Log.d(TAG, "onError: " + status);
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Statuses other than these two skip the toast, but still stop the read, close
                    // the progress dialog and notify the listeners.
                    switch (status) {
                        case GENERAL:
                            Toast.makeText(mActivity, mActivity.getString(R.string.not_read_data), Toast.LENGTH_LONG).show();
                            break;
                        case DEVICE_NOT_SUPPORTED:
                            Toast.makeText(mActivity, mActivity.getString(R.string.device_not_supported), Toast.LENGTH_LONG).show();
                            break;
                    }
                    pczService.stopRead();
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

    /**
     * Both branches use the tag from the intent extra. In read mode the read starts before the
     * progress dialog is requested. In write mode the model to write is taken from the app at the
     * moment the tag arrives.
     */
    private void readTag(Intent intent) {

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (mWrite == false) {
            pczService.read(decoderTagResultListener, new NfcConnectionImpl(tag), ((PczConfiguratorApp) mActivity.getApplication()).getPinSession());
            createAndShowProgrss(mActivity.getString(R.string.progress_read_device));
        } else {
            // Stored so that the accepting-dialog buttons can write to the same tag later.
            mTag = tag;
            // After a write that broke off in the records, the accepting dialog offers to continue.
            if (isInterruptedWriting) {
                mAcceptingDialog.show();
                return;
            }
            createAndShowProgrss(mActivity.getString(R.string.progress_write_device));
            pczService.write(DeviceModelTransformer.toShared(((PczConfiguratorApp) mActivity.getApplication()).getDeviceModel()),
                    writeStatusChangeListener,
                    new NfcConnectionImpl(mTag),
                    new BlockWriterImpl(mTag),
                    ((PczConfiguratorApp) mActivity.getApplication()).getPinSession(),
                    false);
        }
    }

    /**
     * Any exception from dismiss is logged, so callers carry on.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog == null) {
            return;
        }
        try {
            Log.d(TAG, "dismiss progress dialog");
            mProgressDialog.dismiss();
        } catch (Exception e) {
            Log.e(TAG, "dismissProgressDialog(), error dismiss progress dialog", e);
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The dialog is built once and
     * reused with a new message each time. Setting it non-cancelable means only the callbacks
     * close it.
     */
    private void createAndShowProgrss(String msg) {
        Log.d(TAG, "createAndShowProgress() " + msg);
        mActivity.runOnUiThread(() -> {
            try {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialogCustom(mActivity, mActivity.getString(R.string.progress_decode_device));
                }

                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "error");
                return;
            }

            try {
                if (!mProgressDialog.isShowing()) {
                    Log.d(TAG, "show progress dialog");
                    mProgressDialog.show();
                }
                // Showing progress replaces the instruction dialog. Exceptions while showing are
                // ignored.
                dismissInfoWriteDialog();
            } catch (Exception e) {

            }
        });
    }

    /**
     * Safe to call repeatedly; after the first call the field is null and nothing happens.
     */
    private void dismissInfoWriteDialog() {
        Log.d(TAG, "dismissInfoWriteDialog()");
        if (mInfoWriteDialog != null) {
            Log.d(TAG, "dismissInfoWriteDialog(), dismiss");
            mInfoWriteDialog.dismiss();
            mInfoWriteDialog = null;
        }
    }
    /**
     * Main-thread handler used by the write callbacks to reach the UI.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    WriteStatusChangeListener writeStatusChangeListener = new WriteStatusChangeListener() {
        @Override
        public void onWriteFinished() {
            Log.d(TAG, "write finish ");
            handler.post( () -> {
                if (mActivity != null && !mActivity.isFinishing()) {
                    dismissProgressDialog();
                    InfoDialog.showInfoDialog(mActivity, mActivity.getString(R.string.information), mActivity.getString(R.string.save_device_finish));
                }
                // Any exception from the listeners, including a null list when none registered, is
                // swallowed so the mode reset below still runs.
                try {
                    for (NfcNewDataListener listener : mListeners) {
                        listener.onNfcNewWriteListener(true);
                    }
                } catch (Exception e) {

                }
                setWrite(false);
                isInterruptedWriting = false;
            });
        }

        @Override
        public void onProgressChange(int percentage) {
            Log.d(TAG, "progress change: " + percentage + " mprogressDialog: " + mProgressDialog + " isShowing: " + mProgressDialog.isShowing());
            try {
                if (mProgressDialog != null) {

                    boolean destroyed = false;
                    if (mActivity != null) {
                        destroyed = mActivity.isDestroyed();
                    }

                    if (mActivity != null && !mActivity.isFinishing() && !destroyed) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.setProgress(percentage);
                            }
                        });
                    } else {
                        mProgressDialog.setProgress(percentage);
                    }
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onError(WriteErrorStatus writeErrorStatus) {
            Log.d(TAG, "error write " + writeErrorStatus);
            dismissProgressDialog();

            boolean destroyed = false;
            if (mActivity != null) {
                destroyed = mActivity.isDestroyed();
            }

            if (mActivity != null && !mActivity.isFinishing() && !destroyed) {
                mActivity.runOnUiThread(() -> {
                    // The user clicks after the setWrite(false) below has already run. So
                    // setWrite(true) here re-enters write mode with a new instruction dialog, and
                    // the next tag is written with the new PIN session.
                    if (writeErrorStatus == WriteErrorStatus.WRONG_PIN) {
                        PinDialog pinDialog = new PinDialog(mActivity);
                        pinDialog.setOnAddClickListener(view -> {
                            String text = pinDialog.getText();
                            if (text.length() == 4) {
                                int pinValue = PinUtils.hashPin(text);
                                PczConfiguratorApp.getInstance().setPinSession(pinValue);
                                pinDialog.dismiss();
                                setWrite(true);
                            } else {
                                pinDialog.setError(mActivity.getResources().getString(R.string.pin_error));
                            }
                        });
                        pinDialog.show();
                    } else if (writeErrorStatus == WriteErrorStatus.WRONG_DEVICE) {
                        InfoDialog.showInfoDialog(mActivity, mActivity.getString(R.string.information), mActivity.getString(R.string.record_not_for_this_device));
                    } else {
                        InfoDialog.showInfoDialog(mActivity, mActivity.getString(R.string.information), mActivity.getString(R.string.save_device_finish_error));
                    }
                });
            }

            // Listeners hear of the failure even when the activity is gone and no dialog was
            // shown.
            if (mListeners != null) {
                for (NfcNewDataListener listener : mListeners) {
                    listener.onNfcNewWriteListener(false);
                }
            }
            setWrite(false);
            // setWrite(false) does not touch this flag, so it is set after the mode reset. The
            // next write tag then goes through the accepting dialog.
            if (writeErrorStatus == WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS) {
                isInterruptedWriting = true;
            }

        }
    };

}
