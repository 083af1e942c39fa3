/*
 * Error-state callback that reports no error, returning false on every call.
 */
package fleet.git.frontend

internal object PathFilterPopupErrorState : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
