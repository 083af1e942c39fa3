/*
 * Sets a chosen path filter on a commit list inside a database change, and skips the write if the
 * list entity no longer exists.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

internal class PathFilterPopupChangeScope(private val list: GitCommitListEntity, private val item: GitPathFilter) : (ChangeScope) -> Unit {
    override fun invoke(changeScope: ChangeScope) {
        if (list.exists()) {
            list.pathFilter = item
        }
    }
}
