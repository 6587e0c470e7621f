/*
 * Builds a greeting string naming the platform reported by Platform.
 */
package pl.com.fenvovex.clockprogramer.shared

class Greeting {
    fun greeting(): String {
        return "Hello, ${Platform().platform}!"
    }
}
