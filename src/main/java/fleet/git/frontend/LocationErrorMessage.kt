/*
 * Sets a message to locationResult's failure text, or null on success.
 */
package fleet.git.frontend

internal class LocationErrorMessage(private val locationResult: Result<*>) : (String?) -> String? {
    override fun invoke(it: String?): String? = locationResult.exceptionOrNull()?.message
}
