/*
 * Runs NFC tag decoding and writing in coroutines on a background scope, and passes the decoder's
 * and writer's callbacks on to whichever listener the latest read or write call supplied. The
 * object registers itself with the decoder and writer at construction. Each callback goes to the
 * current listener field at the time it fires. When runInUiScope is true, the callback is
 * re-posted to the main dispatcher; otherwise it is called directly on the thread that invoked it.
 */
package pl.com.fenvovex.clockprogramer.shared

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import pl.com.fenvovex.clockprogramer.shared.converter.BlockWriter
import pl.com.fenvovex.clockprogramer.shared.converter.NfcTagDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.NfcWriter
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel

class PczServiceImpl(private val dateTimeProvider: DateTimeProvider, private val runInUiScope: Boolean = true) : PczService, DecoderTagResultListener,
    WriteStatusChangeListener {

    private var decoderTagResultListener: DecoderTagResultListener? = null
    private var writeStatusChangeListener: WriteStatusChangeListener? = null
    /**
     * Both scopes share this supervisor job. Cancelling its children therefore stops background
     * work and also any listener calls still queued on the main dispatcher. A failing child does
     * not cancel the others.
     */
    val job: CompletableJob = SupervisorJob()
    val defaultScope = CoroutineScope(Dispatchers.Default + job)
    val uiScope = CoroutineScope(Dispatchers.Main + job)
    private val nfcTagDecoder: NfcTagDecoder = NfcTagDecoder()
    private val nfcWriter: NfcWriter = NfcWriter(dateTimeProvider)

    init {
        nfcTagDecoder.setDecoderTagResultListener(this)
        nfcWriter.setWriteStatusChangeListener(this)
    }

    override fun read(decoderListener: DecoderTagResultListener?, nfcConnection: NFCConnection, pinSession: Int) {
        // Any read or write still running is cancelled before the new decode starts, so at most
        // one operation drives the tag at a time.
        defaultScope.coroutineContext.cancelChildren()
        decoderTagResultListener = decoderListener
        defaultScope.launch {
            nfcTagDecoder.decode(nfcConnection, pinSession)
        }
    }

    override fun write(
        deviceModel: DeviceModel,
        writeListener: WriteStatusChangeListener?,
        nfcConnection: NFCConnection,
        blockWriter: BlockWriter,
        pinSession: Int,
        startFromLastSuccessIndex: Boolean
    ) {
        println("\n write")
        defaultScope.coroutineContext.cancelChildren()
        println("\n write cancel")
        // Replacing the listener before launching means callbacks from the new write never reach
        // the previous caller.
        writeStatusChangeListener = writeListener
        if (runInUiScope) {
            defaultScope.launch {
                println("\n write launch")
                nfcWriter.writeData(blockWriter, nfcConnection, pinSession, deviceModel, startFromLastSuccessIndex)
            }
        } else {
            // Any exception from writeData is reported as ERROR_WHILE_WRITING_RECORDS.
            defaultScope.launch {
                println("\n write launch2")
                try {
                    nfcWriter.writeData(blockWriter, nfcConnection, pinSession, deviceModel, startFromLastSuccessIndex)
                } catch (e: Exception) {
                    writeStatusChangeListener?.onError(WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS)
                }
            }
        }
    }

    /**
     * Clearing the listener after cancelling makes any callback that still arrives a no-op,
     * because the null-safe call skips it.
     */
    override fun stopRead() {
        defaultScope.coroutineContext.cancelChildren()
        decoderTagResultListener = null
    }

    /**
     * The shared scope makes this cancel an in-flight read as well, not only a write.
     */
    override fun stopWrite() {
        defaultScope.coroutineContext.cancelChildren()
        writeStatusChangeListener = null
    }

    override fun onTagReadProgressChange(percent: Int) {
        // Inside apply the listener is the receiver, so this call goes to the listener's own
        // method rather than recursing into this override. That still holds inside the launched
        // lambda.
        decoderTagResultListener?.apply{
            if(runInUiScope) {
                uiScope.launch {
                    onTagReadProgressChange(percent)
                }
            }else{
                onTagReadProgressChange(percent)
            }
        }
    }

    override fun onTagDecodeProgressChange(percent: Int) {
        decoderTagResultListener?.apply{
            if(runInUiScope) {
                uiScope.launch {
                    onTagDecodeProgressChange(percent)
                }
            }else{
                onTagDecodeProgressChange(percent)
            }
        }
    }

    override fun onResult(deviceModel: DeviceModel?) {
        decoderTagResultListener?.apply{
            if(runInUiScope) {
                uiScope.launch {
                    onResult(deviceModel)
                }
            }else{
                onResult(deviceModel)
            }
        }
    }

    /**
     * The decoded model and the raw blocks are passed on unchanged, so the caller can resume once
     * it has a PIN.
     */
    override fun onPinRequired(deviceModel: DeviceModel, blocks: List<ByteArray>) {
        decoderTagResultListener?.apply{
            if(runInUiScope) {
                uiScope.launch {
                    onPinRequired(deviceModel, blocks)
                }
            }else{
                onPinRequired(deviceModel, blocks)
            }
        }
    }

    /**
     * This overload takes a DecodeErrorStatus and goes to the read listener. The WriteErrorStatus
     * overload below goes to the write listener.
     */
    override fun onError(status: DecodeErrorStatus) {
        decoderTagResultListener?.apply{
            if(runInUiScope) {
                uiScope.launch {
                    onError(status)
                }
            }else{
                onError(status)
            }
        }
    }

    override fun onProgressChange(percentage: Int) {
        writeStatusChangeListener?.apply{
            if(runInUiScope) {
                uiScope.launch {
                    onProgressChange(percentage)
                }
            }else{
                onProgressChange(percentage)
            }
        }
    }

    override fun onWriteFinished() {
        writeStatusChangeListener?.apply{
            if(runInUiScope) {
                uiScope.launch {
                    onWriteFinished()
                }
            }else{
                onWriteFinished()
            }
        }
    }

    /**
     * Errors reported by the writer, and by the catch block in write, arrive here. They are routed
     * to the current write listener.
     */
    override fun onError(errorStatus: WriteErrorStatus) {
        writeStatusChangeListener?.apply{
            if(runInUiScope) {
                uiScope.launch {
                    onError(errorStatus)
                }
            }else{
                onError(errorStatus)
            }
        }
    }
}
