/*
 * Reads the ours, base and theirs blobs of a conflict through GitBinary, then builds a three-side
 * diff and fragment markup from those texts. Inside one change transaction, it upserts the
 * conflict's diff entity with that diff, an empty resolved set and four editors, one per side plus
 * a result editor.
 */
package fleet.git.frontend

import andel.text.Text
import fleet.diff.buildThreeSideDiff
import fleet.diff.frontend.createDiffEditorEntity
import fleet.git.common.GitBinary
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import kotlinx.collections.immutable.persistentSetOf

internal suspend fun loadConflictDiff(git: GitBinary, conflict: ConflictEntity, pluginScope: PluginScope) {
  // Any side for which showBlob returns null becomes empty text, so the diff always gets three
  // inputs.
  val oursRepositoryTextDeferred = git.showBlob(conflict.repository, conflict.sides.our) ?: Text.makeText("")
  val basesRepositoryTextDeferred = git.showBlob(conflict.repository, conflict.sides.base) ?: Text.makeText("")
  val theirsRepositoryTextDeferred = git.showBlob(conflict.repository, conflict.sides.their) ?: Text.makeText("")

  val diff = buildThreeSideDiff(
    oursRepositoryTextDeferred,
    basesRepositoryTextDeferred,
    theirsRepositoryTextDeferred
  )

  val fragmentsMeta = makeFragmentsMarkupMeta(diff,
                                              oursRepositoryTextDeferred,
                                              basesRepositoryTextDeferred,
                                              theirsRepositoryTextDeferred)
  change {
    upsertConflictDiffEntity(conflict) {
      baseDiff = diff
      // The result diff starts equal to the base diff because the result editor starts from the
      // base text. Fragment resolutions later look up fragments here.
      resultDiff = diff
      this.fragmentsMeta = fragmentsMeta
      // Starts empty; applying fragment resolutions adds to this set.
      resolvedFragments = persistentSetOf()
      leftEditor = createDiffEditorEntity(
        pluginScope,
        conflict,
        "conflict-our",
        conflict.address,
        oursRepositoryTextDeferred
      )
      baseEditor = createDiffEditorEntity(
        pluginScope,
        conflict,
        "conflict-base",
        conflict.address,
        basesRepositoryTextDeferred
      )
      rightEditor = createDiffEditorEntity(
        pluginScope,
        conflict,
        "conflict-their",
        conflict.address,
        theirsRepositoryTextDeferred
      )
      // Opens on the base text, so BASE-side fragment ranges match its initial content.
      resultEditor = createDiffEditorEntity(
        pluginScope,
        conflict,
        "conflict-result",
        conflict.address,
        basesRepositoryTextDeferred,
        true
      )
    }
  }
}
