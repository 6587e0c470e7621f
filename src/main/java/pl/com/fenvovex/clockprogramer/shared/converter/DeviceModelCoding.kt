/*
 * Converts a DeviceModel to and from a text token. Encoding serializes the model to JSON with
 * kotlinx.serialization and then applies URL-safe Base64 to its UTF-8 bytes. Decoding reverses
 * both steps.
 */
package pl.com.fenvovex.clockprogramer.shared.converter

import java.io.IOException
import kotlin.io.encoding.Base64
import kotlinx.serialization.json.Json
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel

/**
 * Model zapisany jako JSON i zakodowany Base64 (URL-safe).
 */
@Throws(IllegalArgumentException::class, IOException::class)
internal fun DeviceModel.encodeToString(): String {
    val json = Json.encodeToString(DeviceModel.serializer(), this)
    return Base64.UrlSafe.encode(json.encodeToByteArray())
}

/**
 * Bad Base64 input, or JSON that does not match the DeviceModel schema, surfaces as
 * IllegalArgumentException, since kotlinx SerializationException extends it.
 */
@Throws(IllegalArgumentException::class)
internal fun String.decodeToDeviceModel(): DeviceModel {
    val json = Base64.UrlSafe.decode(this).decodeToString()
    return Json.decodeFromString(DeviceModel.serializer(), json)
}
