/*
 * Loads a blob's text from the staged entity's own repository.
 */
package fleet.git.frontend

import fleet.git.common.GitBinary

internal suspend fun GitBinary.loadStagedFileBlob(
  staged: GitStagedDocumentContentEntity,
  blob: String,
): String? = loadBlob(this, staged.repository, blob)
