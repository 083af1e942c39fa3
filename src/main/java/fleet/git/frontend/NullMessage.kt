/*
 * Update function that clears a nullable message by always returning null.
 */
package fleet.git.frontend

internal object NullMessage : (String?) -> String? {
    override fun invoke(it: String?): String? = null
}
