/*
 * Checks that the plug-in follows changes made behind its back by shell git and file writes:
 * status rows, the HEAD in the header, a stopped merge, a removed repository and the per-file
 * status list. Each test changes the repository after the launcher has started, then prints again
 * with runUntil until the plug-in's next poll shows the change. Checks of the later state
 * therefore follow a wait.
 */
package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/** Repositories, file status and HEAD as the plug-in follows them while work is done in a shell. */
class StatusTest : LauncherTest() {
  /**
   * -a commits only tracked files, so new files must be added first.
   */
  private fun commit(message: String) = git("-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-qam", message)

  private fun start() {
    git("init", "-q", "-b", "main")
    File(repo, "a.txt").writeText("1\n2\n3\n")
    File(repo, "gone.txt").writeText("x\n")
    git("add", ".")
    // Both files are committed, so editing a.txt and deleting gone.txt count as changes.
    commit("one")
    runBlocking { launcher.start(repo) }
  }

  @Test
  fun `status rows follow edits, new and deleted files`() {
    start()
    // Right after start, nothing differs from the commit.
    assertTrue(run("action git.changes").contains("Changed files (0)"))
    File(repo, "a.txt").appendText("4\n")
    File(repo, "new.txt").writeText("n\n")
    File(repo, "gone.txt").delete()
    // Three rows are expected: a modified file, an untracked file and a deleted file.
    val tab = runUntil("show") { it.contains("Changed files (3)") }
    assertTrue(tab.contains("row: a.txt") && tab.contains("row: new.txt") && tab.contains("row: gone.txt"), tab)
  }

  @Test
  fun `HEAD follows a commit and a new branch made in a shell`() {
    start()
    assertTrue(run("header").contains("text: main"))
    git("checkout", "-qb", "topic")
    File(repo, "a.txt").appendText("4\n")
    commit("two")
    val header = runUntil("header") { it.contains("text: topic") }
    assertTrue(header.contains("text: topic"), header)
    run("action git.history")
    val history = runUntil("show") { it.contains("text: two") }
    assertTrue(history.contains("text: two"), history)
  }

  @Test
  fun `a merge that stops on a conflict shows the merge and the conflicted file`() {
    start()
    git("checkout", "-qb", "other")
    File(repo, "a.txt").writeText("1\nX\n3\n")
    commit("theirs")
    git("checkout", "-q", "main")
    File(repo, "a.txt").writeText("1\nY\n3\n")
    commit("ours")
    git("merge", "other")
    assertTrue(runUntil("header") { it.contains("text: Merging") }.contains("text: Merging"))
    run("action git.changes")
    val tab = runUntil("show") { it.contains("Resolve conflicts (1)") }
    assertTrue(tab.contains("Resolve conflicts (1)") && tab.contains("row: a.txt") && tab.contains("button: Abort"), tab)
  }

  @Test
  fun `a repository deleted in a shell leaves the plug-in`() {
    for (r in listOf("r1", "r2")) {
      // The two repositories are nested in the workspace folder. Each gets an unstaged edit so
      // that both show rows.
      git("init", "-q", "-b", "main", r)
      File(repo, "$r/$r.txt").writeText("x\n")
      git("-C", r, "add", ".")
      git("-C", r, "-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-qm", "in $r")
      File(repo, "$r/$r.txt").appendText("y\n")
    }
    runBlocking { launcher.start(repo) }
    val tab = runUntil("action git.changes") { it.contains("row: r1.txt") && it.contains("row: r2.txt") }
    assertTrue(tab.contains("row: r1.txt") && tab.contains("row: r2.txt"), tab)

    File(repo, "r2").deleteRecursively()
    // The plug-in shows the remaining repository's tabs again.
    val history = runUntil("show") { it.contains("view: History") && it.contains("text: in r1") && !it.contains("r2") }
    assertTrue(history.contains("text: in r1") && !history.contains("r2"), history)
    // No changes tab shows r2 (one that was on r2 has no repository now); r1's rows are still listed.
    val changesTabs = run("tabs").lines().filter { it.endsWith("(git.changes.tab)") }.map { it.substringBefore(":") }
    // Each changes tab is switched to and printed again until r2 is gone from it.
    val shown = changesTabs.map { run("tab $it"); runUntil("show") { s -> !s.contains("r2") } }
    assertTrue(shown.none { it.contains("r2") } && shown.any { it.contains("row: r1.txt") }, shown.joinToString("\n"))
  }

  @Test
  fun `files lists the status the plug-in gives the editor for each file`() {
    start()
    // Patterns in .git/info/exclude ignore files without a .gitignore, so x.log must report none.
    File(repo, ".git/info/exclude").appendText("*.log\n")
    File(repo, "a.txt").appendText("4\n")
    File(repo, "new.txt").writeText("n\n")
    git("add", "new.txt")
    File(repo, "gone.txt").delete()
    File(repo, "x.log").writeText("x\n")
    val files = runUntil("files") { it.contains("gone.txt: removed") }
    // The expected text has a modified a.txt, a removed gone.txt, a staged new.txt shown as added,
    // and the ignored x.log as none.
    assertTrue(files.contains("a.txt: modified\ngone.txt: removed\nnew.txt: added\nx.log: none"), files)
  }
}
