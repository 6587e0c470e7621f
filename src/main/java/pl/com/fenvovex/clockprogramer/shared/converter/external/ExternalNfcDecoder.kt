package pl.com.fenvovex.clockprogramer.shared.converter.external

import pl.com.fenvovex.clockprogramer.shared.converter.NfcWriter
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonWriterUtils
import pl.com.fenvovex.clockprogramer.shared.toInt

/**
 * Address and hex-string conversions used when reading blocks; each one hands on to the copy
 * already kept in CommonWriterUtils, NfcWriter or the ByteArray extensions.
 */
object ExternalNfcDecoder {

    // For example, 512 gives [0x02, 0x00].
    fun ConvertIntTo2bytesHexaFormat(numberToConvert: Int): ByteArray =
        CommonWriterUtils.ConvertIntTo2bytesHexaFormat(numberToConvert)

    // Big-endian and unsigned, the reverse of ConvertIntTo2bytesHexaFormat: [0x02, 0x00] gives 512.
    fun Convert2bytesHexaFormatToInt(bytes: ByteArray): Int = bytes.toInt()

    fun StringForceDigit(sStringToFormat: String, nbOfDigit: Int): String =
        NfcWriter.StringForceDigit(sStringToFormat, nbOfDigit)

    fun ConvertStringToHexBytes(stringToConvert: String): ByteArray =
        NfcWriter.ConvertStringToHexBytes(stringToConvert)
}
