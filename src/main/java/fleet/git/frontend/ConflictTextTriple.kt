/*
 * Gives the conflict diff with its current base and result texts, for
 * updateConflictBaseResultDiff.
 */
package fleet.git.frontend

import andel.text.Text

internal fun ConflictTextTriple(conflict: GitConflictDiffEntity): Triple<GitConflictDiffEntity, Text, Text> =
    Triple(conflict, conflict.baseEditor.document.text, conflict.resultEditor.document.text)
