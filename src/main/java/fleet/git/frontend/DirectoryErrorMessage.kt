/*
 * Replaces any message with the error text of a failed directory RpcResult.
 */
package fleet.git.frontend

import fleet.api.IOError
import fleet.api.RpcResult
import fleet.api.message

internal class DirectoryErrorMessage(private val dirResult: RpcResult<Unit, IOError>) : (String?) -> String? {
    override fun invoke(it: String?): String? = message((dirResult as RpcResult.Failure).error)
}
