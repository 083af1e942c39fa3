/*
 * Update function producing the destination-exists error for repoName, whatever the previous
 * message.
 */
package fleet.git.frontend

internal class ExistingDestinationMessage(private val repoName: String?) : (String?) -> String? {
    override fun invoke(it: String?): String? {
        return "Destination path '$repoName' already exists and is not an empty directory"
    }
}
