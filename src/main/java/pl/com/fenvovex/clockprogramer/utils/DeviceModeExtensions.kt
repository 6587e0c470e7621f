/*
 * Converts between the shared and Android device models by serializing one with Gson and parsing
 * the JSON as the other type, so fields carry over only where their names match.
 */
package pl.com.fenvovex.clockprogramer.utils

import com.google.gson.Gson
import pl.com.fenvovex.clockprogramer.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel as SharedDeviceModel

fun SharedDeviceModel.toAndroidDeviceModel(): DeviceModel {
    val jsonText = Gson().toJson(this)
    return Gson().fromJson(jsonText, DeviceModel::class.java)
}

fun DeviceModel.fromAndroidDeviceModel(): SharedDeviceModel {
    var jsonText = Gson().toJson(this)

    // Make sure the JSON starts with an opening brace before parsing it.
    if (!jsonText.startsWith("{")) {
        if (!jsonText.startsWith("device")) {
            // The text before the first quote is used as a regex pattern, and its first match is
            // replaced with an opening brace and the word device.
            val subStrIndex = jsonText.indexOf("\"")
            val regex = jsonText.substring(0, subStrIndex)
            jsonText = jsonText.replaceFirst(regex.toRegex(), "{\"device")
        } else {
            jsonText = "{$jsonText"
        }
    }

    return Gson().fromJson(jsonText, SharedDeviceModel::class.java)
}
