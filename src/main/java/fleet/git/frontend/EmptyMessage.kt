/*
 * Update function that clears a message to the empty string.
 */
package fleet.git.frontend

internal object EmptyMessage : (String) -> String {
    override fun invoke(it: String): String = ""
}
