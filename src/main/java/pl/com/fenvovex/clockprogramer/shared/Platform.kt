/*
 * Gives the Android API level as text, for example "Android 34".
 */
package pl.com.fenvovex.clockprogramer.shared

import android.os.Build

class Platform {
    val platform: String = "Android ${Build.VERSION.SDK_INT}"
}
