/*
 * Wraps an Android NfcV tag and decides how to talk to it. checkIsSupportedDevice sends a raw
 * INVENTORY frame and classifies the chip from bytes 7 to 9 of the answer. Through the deviceType
 * setter it then chooses the NfcDataProvider that the read and password calls delegate to. That
 * provider is lateinit, so a check returning true must come before any read, password or
 * system-info call. sendGetSystemInfoCommandCustom repeats the inventory, then either retries the
 * provider's system-info frame or tries two fixed two-byte requests in turn.
 */
package pl.com.fenvovex.clockprogramer.shared

import android.nfc.Tag
import android.nfc.tech.NfcV

class NfcConnectionImpl(val myTag: Tag) : NFCConnection {


    private lateinit var     nfcDataProvider: NfcDataProvider

    /**
     * Device type which created tag
     */
    final override var deviceType: DeviceType = DeviceType.UNKNOWN
        /**
         * Storing M24 or ST25 also creates the matching provider; UNKNOWN changes only the field,
         * so a provider chosen by an earlier successful check stays in place.
         */
        private set(value) {
            field = value
            when(value) {
                DeviceType.M24 -> {
                    nfcDataProvider = NfcDataProviderNfcVImpl(myTag)
                }
                DeviceType.ST25 -> {
                    nfcDataProvider = NfcDataProviderNfcVNewImpl(myTag)
                }
                else -> {}
            }

        }



    override fun sendReadMultipleBlockCommand(
        startAddress: ByteArray,
        numberOfblock: Byte
    ): ByteArray {
        return nfcDataProvider.readBlocks(startAddress, numberOfblock)
    }

    override fun sendReadSingleBlockCommand(startAddress: ByteArray): ByteArray {
        return nfcDataProvider.readBlock(startAddress)
    }

    override fun sendPresentPasswordCommand(
        passwordId: Byte,
        password: ByteArray
    ): ByteArray {
        return nfcDataProvider.presentPassword(passwordId)
    }

    override fun checkIsSupportedDevice(): Boolean {
        deviceType = sendGetDeviceType()
        return deviceType != DeviceType.UNKNOWN
    }

    /**
     * n starts at 1 and the method gives up when it reaches 5, so four inventory attempts are
     * made. Transport exceptions, empty answers (indexing them throws into the second catch) and
     * answers whose first byte is neither 0 nor 1 each use up an attempt; the fourth failure
     * returns UNKNOWN.
     */
    private fun sendGetDeviceType(): DeviceType {
        // send as Raw byte
        val msg = byteArrayOf(
            0x26,  // Flags: slot 1 & high data rate
            0x01,  // INVENTORY command
            0x00 // mask length
        )
        var result:ByteArray
        // Placeholder only: the loop exits normally just when n is set to 0, right after result
        // takes an answer starting with 0 or 1.
        result = byteArrayOf(0xAA.toByte())
        var n = 1
        while (n != 0) {
            val nfcv: NfcV
            val response: ByteArray
            try {
                nfcv = NfcV.get(myTag)
                nfcv.close()
                nfcv.connect()
                response = nfcv.transceive(msg)
            } catch (t: Exception) {
                ++n
                if (n < 5) continue
                return DeviceType.UNKNOWN
            }
            try {
                nfcv.close()
                if (response[0].toInt() == 0 || response[0].toInt() == 1) {
                    result = response
                    n = 0
                    continue
                }
                result = response
            } catch (ignored: Exception) {
                result = response
            }
            ++n

            if (n < 5) continue
            return DeviceType.UNKNOWN
        }
        // Bytes compare as signed values, so -32 matches 0xE0. With byte 9 at 0xE0 and byte 8 at
        // 0x02, byte 7 picks the type: 0x4E gives M24 and 0x51 gives ST25. Anything else,
        // including a byte from 0x80 up, which is negative, gives UNKNOWN.
        if (result.size > 9 && result[9].toInt() == -32 && result[8].toInt() == 0x02)
        {
            if (result[7] >= 0x4C && result[7] <= 0x4F) {
                return DeviceType.M24
            } else if (result[7] >= 0x50 && result[7] <= 0x53) {
                return DeviceType.ST25
            }
        }
        return DeviceType.UNKNOWN

    }

    /**
     * Repeats the four-attempt inventory of sendGetDeviceType, but on giving up returns the last
     * stored answer, or the one-byte 0xAA placeholder when every attempt threw.
     */
    override fun sendGetSystemInfoCommandCustom(): ByteArray? {
        val msg = byteArrayOf(
            0x26,  // Flags: slot 1 & high data rate
            0x01,  // INVENTORY command
            0x00 // mask length
        )
        var result:ByteArray
        result = byteArrayOf(0xAA.toByte())
        var n = 1
        while (n != 0) {
            val nfcv: NfcV
            val response: ByteArray
            try {
                nfcv = NfcV.get(myTag)
                nfcv.close()
                nfcv.connect()
                response = nfcv.transceive(msg)
            } catch (t: Exception) {
                ++n
                if (n < 5) continue
                System.out.println(  "NfcWriter system info response 1")
                return result
            }
            try {
                nfcv.close()
                if (response[0].toInt() == 0 || response[0].toInt() == 1) {
                    result = response
                    n = 0
                    continue
                }
                result = response
            } catch (ignored: Exception) {
                result = response
            }
            ++n

            if (n < 5) continue
            System.out.println( "NfcWriter system info response 1")
            return result
        }
        // Stays false unless the answer exceeds 9 bytes with byte 9 at 0xE0. In that case a byte 8
        // other than 0x02 gives true. With 0x02, byte 7 must miss every listed range, so 0x0C
        // gives true and 0x05 (in 4..7) gives false. The range -8..-5 covers bytes 0xF8 to 0xFB.
        var isM24 = false
        if (result.size > 9 && result[9].toInt() == -32) {
            if(result[8].toInt() == 0x02)
            {
                isM24 = !((result[7] in 4..7)
                        || (result[7] in 20..23)
                        || (result[7] in 32..35)
                        || (result[7] in 40..43)
                        || (result[7] in 44..47)
                        || (result[7] in 64..67)
                        || (result[7] in 68..71)
                        || (result[7] in 72..75)
                        || (result[7] in 76..79)
                        || (result[7] in 80..83)
                        || (result[7] in 84..87)
                        || (result[7] in 88..91)
                        || (result[7] in 92..95)
                        || (result[7] in 96..99)
                        || (result[7] in 100..103)
                        || (result[7] in 108..111)
                        || (result[7] in -8..-5))
            } else {
                isM24 = true
            }
        }

        var result1:ByteArray?
        var tries = 0
        result1 = byteArrayOf(0xAA.toByte())
        // Fetched before the branch, so it needs a provider already chosen even when only the
        // fixed requests below are sent.
        val frameGetSystemInfoCommand: ByteArray = nfcDataProvider.sendGetSystemInfoCommandFrame()
        System.out.println("NfcWriter system info deviceDetected: $isM24")
        if (isM24) {
            val timeout = 5
            n = 0
            // At most six attempts, of which two may be transport failures; any answer not
            // empty and not starting with 0xAA ends the loop.
            while ((result1 == null || result1.isEmpty() || result1[0] == 0xAA.toByte()) && n <= 1 && tries <= timeout) {
                tries++
                val response: ByteArray
                try {
                    var nfcv = NfcV.get(myTag)
                    nfcv.close()
                    nfcv.connect()
                    response = nfcv.transceive(frameGetSystemInfoCommand)
                } catch (t: Exception) {
                    ++n
                    continue
                }
                try {
                    // A first byte of 0x00 returns at once; any other answer is kept, and the loop
                    // condition then stops unless it starts with 0xAA. An empty answer throws here
                    // and counts against n like a transport failure.
                    if(response[0] == 0x00.toByte()) {
                        System.out.println("NfcWriter system info response 2")
                        return response
                    }
                    result1 = response
                    continue
                } catch (t: Exception) {
                    result1 = response
                }
                ++n
            }
            System.out.println( "NfcWriter system info response 6")
            // The last answer kept, or the 0xAA placeholder if every attempt threw.
            return result1
        }
        // Reached when isM24 is false. This request is tried first; the next one differs only in
        // its first byte and is sent only if this one got no usable answer.
        var result2: ByteArray?
        var requestCommand = byteArrayOf(
            0x0A,
            0x2B
        )
        result2 = byteArrayOf(0xAA.toByte())
        tries = 0
        // Allows up to two transport failures; any non-empty answer ends the loop.
        while ((result2 == null || result2.isEmpty() || result2[0] == 0xAA.toByte()) && tries <= 1) {
            val nfcv: NfcV
            val response: ByteArray
            try {
                nfcv = NfcV.get(myTag)
                nfcv.close()
                nfcv.connect()
                response = nfcv.transceive(requestCommand)
            } catch (t: Exception) {
                ++tries
                continue
            }
            try {
                nfcv.close()
                if(response[0] == 0x00.toByte()) {
                    System.out.println("NfcWriter system info response 3")
                    return response
                }
                result2 = response
                continue
            } catch (t: Exception) {
                result2 = response
            }
            ++tries
        }
        requestCommand = byteArrayOf(
            0x02,
            0x2B
        )
        // Reset because the first loop may end with tries at 2, which would skip the next loop.
        tries = 0
        // Skipped when result2 already holds an answer; for example, a reply starting with 0x01 to
        // the first request goes straight to the return below.
        while ((result2 == null || result2.isEmpty() || result2[0] == 0xAA.toByte()) && tries <= 1) {
            val nfcv: NfcV
            val response: ByteArray
            try {
                nfcv = NfcV.get(myTag)
                nfcv.close()
                nfcv.connect()
                response = nfcv.transceive(requestCommand)
            } catch (t: Exception) {
                ++tries
                continue
            }
            try {
                nfcv.close()
                if(response[0] == 0x00.toByte()) {
                    System.out.println("NfcWriter system info response 4")
                    return response
                }
                result2 = response
                continue
            } catch (t: Exception) {
                result2 = response
            }
            ++tries
        }
        System.out.println("NfcWriter system info response 5")
        // The last answer from either request, or the 0xAA placeholder when every attempt threw.
        return result2
    }
}
