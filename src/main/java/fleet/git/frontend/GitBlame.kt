package fleet.git.frontend

import andel.intervals.Interval
import andel.intervals.Intervals
import andel.text.Text
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookupOne
import com.jetbrains.rhizomedb.takeIfExists
import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.IntentPresenterScope
import fleet.frontend.actions.registerAction
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.git.common.GitBinary
import fleet.git.protocol.Oid
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.kernel.rete.each
import fleet.kernel.rete.filter
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.mapNotNull
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.CoroutineScope
import noria.model.Requirement
import noria.model.buildAction

/** An editor of the commit tab that shows a revision, so it can be blamed at that revision. */
data class GitBlameableEditor(val tab: GitRevisionDiffTabEntity, val diffEditor: DiffEditorWithRevision) {
  val editor: EditorEntity get() = diffEditor.editor
  val repository: RepositoryEntity get() = tab.repository
  val commit: Oid? get() = diffEditor.revision
}

/** A blame chunk with its age rank: heat 0 is the newest commit of the file, totalHeat the number of commits. */
data class HeatedBlameChunk(val guilty: BlameChunk, val heat: Int, val totalHeat: Int) {
  companion object {
    fun heat(chunk: BlameChunk, heatMap: Map<Oid, Int>): HeatedBlameChunk =
      HeatedBlameChunk(chunk, heatMap[chunk.commit] ?: 0, heatMap.size)
  }
}

/**
 * Shows the blame of the editor's file (at [commit], or at HEAD for the working copy, then moved
 * onto the working copy by its diff against HEAD), or closes it when it is shown.
 */
internal suspend fun toggleGitBlame(scope: CoroutineScope, editor: EditorEntity, repository: RepositoryEntity, fileAddress: FileAddress, commit: Oid?) {
  val document = editor.document
  val existing = lookupOne(GitBlameEntity::document, document)
  if (existing != null) {
    // The blame may have been deleted since the lookup; takeIfExists makes that a no-op.
    change { existing.takeIfExists()?.let { delete(it) } }
    return
  }
  // With no commit the blame is taken at HEAD and later shifted onto the working copy.
  val revision = commit ?: Oid("HEAD")
  val (blameText, chunks) = withGitOrNotification(repository, "blame $fileAddress") { git ->
    val text = git.show(repository, fileAddress, revision) ?: return@withGitOrNotification null
    text to git.blame(repository, fileAddress, revision)
  } ?: return
  val original = blameIntervals(Text.makeText(blameText), chunks)
  // the newest commit is the hottest
  val heatMap = chunks.sortedByDescending { it.timestampSec }.map { it.commit }.distinct().withIndex().associate { (i, oid) -> oid to i }
  change {
    // The document may have closed while git ran.
    if (!document.exists()) return@change
    new(GitBlameEntity::class) {
      this.document = document
      this.repository = repository
      this.fileAddress = fileAddress
      commitOid = commit
      originalBlame = original
      this.heatMap = heatMap.toPersistentMap()
      // For the working copy, the HEAD blame is edited by the diff operation when there is one.
      // Otherwise it stays as is.
      blame = if (commit == null) GitBlameDiffOperation(this)?.second?.let { original.edit(it) } ?: original else original
      loaded = true
    }
  }
}

/** Each chunk over the chars of its lines in [text] (the last one is the newline). */
private fun blameIntervals(text: Text, chunks: List<BlameChunk>): Intervals<Long, BlameChunk> {
  // A line past the end maps to the text end, so the last chunk's end stays in range.
  fun lineStart(line: Long) = if (line >= text.linesCount()) text.charsCount() else text.line(line).fromChar
  return Intervals.fromIntervals(chunks.map { chunk ->
    val from = lineStart(chunk.startLine)
    Interval(from, maxOf(from, lineStart(chunk.startLine + chunk.lineCount) - 1), chunk)
  })
}

/** `git blame --porcelain rev -- file`: one chunk per group of lines git reports together. */
internal suspend fun GitBinary.blame(repository: RepositoryEntity, fileAddress: FileAddress, revision: Oid): List<BlameChunk> {
  // A file outside the worktree yields no chunks.
  val path = GitBinary.relativePath(repository.worktree, fileAddress) ?: return emptyList()
  val output = exec("blame", listOf("--porcelain", revision.oid, "--", path), repository.worktree).throwIfNonZero()
  val infos = HashMap<String, BlameInfo>()
  val groups = ArrayList<Triple<String, Long, Long>>()
  var current: BlameInfo? = null
  for (line in output.stdout.lines()) {
    val fields = line.split(' ')
    when {
      // Content lines start with a tab. Skipping them keeps file text from being read as a header
      // or an author field.
      line.startsWith("\t") -> {}
      // Header: 40-char sha, original line, final line (1-based, made 0-based here) and, only on a
      // group's first line, the group's line count.
      fields.size >= 3 && fields[0].length == 40 && fields[0].all { it.isLetterOrDigit() } -> {
        // Porcelain prints a commit's author fields only once. Later headers of that commit reuse
        // the same BlameInfo.
        current = infos.getOrPut(fields[0]) { BlameInfo() }
        if (fields.size == 4) groups.add(Triple(fields[0], fields[2].toLong() - 1, fields[3].toLong()))
      }
      line.startsWith("author ") -> current?.name = line.removePrefix("author ")
      line.startsWith("author-mail ") -> current?.email = line.removePrefix("author-mail ")
      line.startsWith("author-time ") -> current?.timestampSec = line.removePrefix("author-time ").toLongOrNull()
      line.startsWith("summary ") -> current?.summary = line.removePrefix("summary ")
    }
  }
  // Groups keep output order. getValue cannot fail, because each group's sha was put into infos
  // first.
  return groups.map { (sha, start, count) ->
    val info = infos.getValue(sha)
    BlameChunk(start, count, info.name ?: "", info.email ?: "", Oid(sha), info.summary ?: "", info.timestampSec ?: 0)
  }
}

/** "Show Diff" of a blame chunk: the chunk's commit, opened on the blamed file in a commit tab. */
internal fun showDiff(blame: GitBlameEntity, chunk: BlameChunk, pluginScope: PluginScope, windowEntity: WindowEntity) {
  pluginScope.saga(blame.repository, name = "show diff from blame") {
    // A loaded commit is used only if its parents are loaded; otherwise it is loaded through git.
    val commit = blame.repository.findCommit(chunk.commit)?.takeIf { it.parentsLoaded }
                 ?: withGitOrNotification(blame.repository, "open commit") { git -> blameCommit(git, blame, chunk) }
    commit ?: return@saga
    showCommitTab(commit, blame.fileAddress, ShowOpts(inspector = true, preferredWindow = windowEntity))
  }
}

/** Keeps each loaded working copy blame on its document's text as the diff against HEAD changes. */
internal suspend fun updateBlameByHeadDiff() {
  // Only loaded working-copy blames (commitOid null) follow the HEAD diff. Blames at a commit
  // never move.
  each<GitBlameEntity>().filter(LoadedBlameFilter).filter { it.commitOid == null }.mapNotNull(GitBlameDiffOperation).launchOnEach { (blame, operation) ->
    change { if (blame.exists()) GitBlameChange(blame, operation)(this) }
  }
}

/** "Toggle Git Blame" for the focused editor, or for a revision editor of the commit tab. */
internal fun ContributionScope.registerGitBlameAction() {
  val contributionScope = this
  registerAction(buildAction("git.toggleBlame", "Toggle Git Blame") {
    tags(GIT_ACTION_TAG)
    @Suppress("UNCHECKED_CAST")
    val intent = gitBlameIntent(optional(GitDataKeys.blameableEditor) as Requirement<GitBlameableEditor>,
                                optional(FleetDataKeys.editor) as Requirement<EditorEntity>, contributionScope)
    dynamic {
      val intentScope = IntentPresenterScope(actionContext)
      intent(intentScope)
      // Hidden whenever the intent sets no callback.
      setHidden(intentScope.callback == null)
      if (intentScope.callback != null) callback { intentScope.perform() }
    }
  })
}
