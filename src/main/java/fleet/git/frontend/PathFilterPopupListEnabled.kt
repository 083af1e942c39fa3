/*
 * Enabled-state callback for the popup list that returns true on every call.
 */
package fleet.git.frontend

internal object PathFilterPopupListEnabled : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
