package fleet.git.frontend

import com.jetbrains.rhizomedb.lookupOne
import fleet.common.document.DocumentFileEntity
import fleet.diff.frontend.ConflictMarkupEntity
import fleet.diff.frontend.loadWorkingCopyEditor
import fleet.git.protocol.GitFileStatus
import fleet.kernel.change

/**
 * Marks the conflicted [files] as resolved.
 *
 * A conflicted file is skipped when its document exists but has no conflict markup. Otherwise it is taken
 * when its conflict diff has all fragments resolved or has a non-empty base/result diff, and the working copy
 * editor of each taken file is edited. Finally the status of all [files] is toggled.
 */
internal suspend fun markFilesResolved(files: List<FileStatusEntity>) {
    val markResolvedFiles = files
        .filter { it.toSimpleStatus() == GitFileStatus.Conflict }
        .mapNotNull { fileEntity ->
            val document = lookupOne(DocumentFileEntity::fileAddress, fileEntity.address)?.document
            val conflictMarkup = document?.let { lookupOne(ConflictMarkupEntity::document, it) }
            val conflictDiff = fileEntity.address.conflict?.let { lookupOne(GitConflictDiffEntity::conflict, it) }
            when {
                // An open document without conflict markup has no conflict left to mark, so the
                // file is skipped.
                document != null && conflictMarkup == null -> null
                else -> {
                    when {
                        // A null conflict diff never passes either branch, so the !! below only
                        // runs when the size check found fragments.
                        conflictDiff != null && conflictDiff.allFragmentsAreResolved ->
                            conflictDiff to fileEntity.address
                        (conflictDiff?.baseResultDiff?.diff?.fragments?.size ?: 0) > 0 ->
                            conflictDiff!! to fileEntity.address
                        else -> null
                    }
                }
            }
        }

    for ((conflictDiff, address) in markResolvedFiles) {
        // Files whose working copy editor cannot be loaded are skipped, but their status is still
        // toggled below.
        val editor = loadWorkingCopyEditor(address) ?: continue
        change(MarkResolvedEditor(editor, conflictDiff))
    }

    // Toggles every file passed in, including ones filtered out or skipped above.
    toggleStatus(files, true, true)
}
