/*
 * Exercises the changes tab end to end. Each test prepares a repository state with the git command
 * line, starts the launcher and works the tab through printed nodes. Results are then checked with
 * git status, log and config. init makes the repository with a local user and one commit named
 * one. start opens the tab and waits for its first full print, and conflict leaves a merge or
 * cherry-pick stopped on a.txt.
 */
package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/** The changes tab: stage, commit, amend, revert, set user, continue / skip / abort. */
class ChangesTabTest : LauncherTest() {
  private fun init(vararg files: String) {
    git("init", "-q", "-b", "main")
    // A repository-local user lets commits work whatever the global config holds. One test blanks
    // it again to reach the user dialog.
    git("config", "user.name", "Tester")
    git("config", "user.email", "tester@example.com")
    // Each file's content is its own path, e.g. d/x.txt holds "d/x.txt\n". Parent folders are
    // created so that nested paths can be written.
    files.forEach { File(repo, it).apply { parentFile.mkdirs() }.writeText("$it\n") }
    git("add", ".")
    git("commit", "-qm", "one")
  }

  private fun start(): String {
    runBlocking { launcher.start(repo) }
    run("action git.changes")
    // The tab is taken as loaded once "Unsynced commits" appears in its print.
    return runUntil("show") { it.contains("Unsynced commits") }
  }

  @Test
  fun `stage a file and commit it`() {
    init("a.txt")
    File(repo, "a.txt").appendText("b\n")
    File(repo, "new.txt").writeText("new\n")
    val tab = start()
    assertTrue(tab.contains("row: a.txt") && tab.contains("row: new.txt"), tab)
    // Empty sections that are not always visible are left out.
    assertFalse(tab.contains("Resolve conflicts") || tab.contains("Changes from HEAD"), tab)
    // Toggling a.txt's checkbox stages it: status shows M in the index column, while new.txt stays
    // untracked (??).
    run("toggle " + node(tab, "row: a.txt", "checkbox"))
    assertEquals("M  a.txt\n?? new.txt\n", git("status", "--short"))
    // No message yet: the button stays disabled.
    assertTrue(run("show").contains("button: Commit (disabled)"))

    val typed = run("type " + node(tab, "view: Git", "editor") + " First change")
    run("click " + node(typed, "editor: First change", "button: Commit"))
    // git log lists newest first, so First change comes above one.
    assertEquals("First change\none\n", git("log", "--format=%s"))
    assertEquals("?? new.txt\n", git("status", "--short"))
  }

  @Test
  fun `amend the last commit, grouping by directory`() {
    init("a.txt", "d/x.txt", "d/y.txt")
    File(repo, "a.txt").appendText("b\n")
    File(repo, "d/x.txt").appendText("b\n")
    val tab = start()
    val menu = run("click " + node(tab, "view: Git", "popup-button"))
    val grouped = run("click " + node(menu, "popup", "menu-item: Directory"))
    assertTrue(grouped.contains("row: d") && grouped.contains("text: 1 file"), grouped)
    run("click " + node(grouped, "popup", "menu-item: Amend Commit"))
    // The amend view is awaited until its Changes from HEAD section appears. Its message editor is
    // prefilled with the last commit's subject, one.
    val amend = runUntil("show") { it.contains("Changes from HEAD (1)") }
    assertTrue(amend.contains("editor: one") && amend.contains("row: y.txt"), amend)

    run("toggle " + node(amend, "row: a.txt", "checkbox"))
    run("click " + node(amend, "editor: one", "button: Amend Commit"))
    // The amended commit keeps the message one and is still the only commit. It now includes
    // a.txt's change, while d/x.txt's change stays unstaged.
    assertEquals("one\n", git("log", "--format=%s"))
    assertEquals("a.txt\nd/x.txt\nd/y.txt\n", git("show", "--format=", "--name-only", "HEAD"))
    assertEquals(" M d/x.txt\n", git("status", "--short"))
  }

  @Test
  fun `revert the changed files after the confirmation`() {
    init("a.txt")
    File(repo, "a.txt").appendText("b\n")
    File(repo, "new.txt").writeText("new\n")
    git("add", "new.txt")
    val tab = start()
    // Revert on the Changed files row asks first. The count 2 covers the modified a.txt and the
    // newly added new.txt.
    val asked = run("do " + node(tab, "view: Git", "row: Changed files") + " menu: Revert")
    assertTrue(asked.contains("alert 0: Git Revert: Do you want to revert changes in 2 files?"), asked)
    // Answering alert 0 with choice 0 lets the revert go ahead, as the empty status below shows.
    run("answer 0 0")
    assertEquals("", git("status", "--short"))
    // Reverting a newly added file removes it from disk too, not only from the index.
    assertFalse(File(repo, "new.txt").exists())
  }

  @Test
  fun `commit without a git user asks for one and commits as that user`() {
    init("a.txt")
    // Empty user.name and user.email leave the commit without an identity, which brings up the Set
    // Git User dialog.
    git("config", "user.name", "")
    git("config", "user.email", "")
    File(repo, "a.txt").appendText("b\n")
    git("add", "a.txt")
    val tab = start()
    val typed = run("type " + node(tab, "view: Git", "editor") + " Second")
    val dialog = run("click " + node(typed, "editor: Second", "button: Commit"))
    run("type " + node(dialog, "text: Name", "input") + " Ann")
    run("type " + node(dialog, "text: Email", "input") + " ann@example.com")
    run("click " + node(dialog, "Set Git User", "button: Set and Commit"))
    // The commit carries the entered identity, and the name is also written to git config.
    assertEquals("Ann ann@example.com Second\n", git("log", "-1", "--format=%an %ae %s"))
    assertEquals("Ann\n", git("config", "user.name"))
  }

  // A merge (or another [operation]) of `other` into main that stops on a.txt.
  private fun conflict(operation: String = "merge"): String {
    init("a.txt")
    git("checkout", "-qb", "other")
    File(repo, "a.txt").writeText("theirs\n")
    git("commit", "-qam", "theirs")
    git("checkout", "-q", "main")
    File(repo, "a.txt").writeText("ours\n")
    git("commit", "-qam", "ours")
    // The merge or cherry-pick of other stops on a conflict, because both branches rewrote a.txt's
    // only line from the same base.
    git(operation, "other")
    runBlocking { launcher.start(repo) }
    run("action git.changes")
    return runUntil("show") { it.contains("Resolve conflicts (1)") }
  }

  @Test
  fun `abort a merge in progress`() {
    val tab = conflict()
    // While a.txt is unresolved, Continue is disabled. Abort needs no resolution.
    assertTrue(tab.contains("button: Continue (disabled)"), tab)
    run("click " + node(tab, "view: Git", "button: Abort"))
    assertEquals("", git("status", "--short"))
    // Git removes MERGE_HEAD once no merge is in progress.
    assertFalse(File(repo, ".git/MERGE_HEAD").exists())
  }

  @Test
  fun `continue a merge once its conflict is resolved`() {
    conflict()
    File(repo, "a.txt").writeText("both\n")
    git("add", "a.txt")
    // After git add resolves the file, the tab is printed again until Continue is enabled.
    val tab = runUntil("show") { it.contains("button: Continue") && !it.contains("Continue (disabled)") }
    run("click " + node(tab, "view: Git", "button: Continue"))
    // A merge commit (two parents) with the message the tab prefilled.
    assertEquals("theirs\n", git("log", "-1", "--format=%s"))
    // %P prints the parent hashes separated by spaces, so splitting on spaces counts the parents.
    assertEquals(2, git("log", "-1", "--format=%P").trim().split(" ").size)
    assertEquals("", git("status", "--short"))
  }

  @Test
  fun `skip the commit that a rebase stops on`() {
    init("a.txt")
    git("checkout", "-qb", "topic")
    File(repo, "a.txt").writeText("topic\n")
    git("commit", "-qam", "topic change")
    git("checkout", "-q", "main")
    File(repo, "a.txt").writeText("main\n")
    git("commit", "-qam", "main change")
    git("checkout", "-q", "topic")
    // The rebase replays topic change onto main change and stops on a.txt, which both commits
    // rewrote.
    git("rebase", "main")
    runBlocking { launcher.start(repo) }
    run("action git.changes")
    val tab = runUntil("show") { it.contains("button: Skip") }
    run("click " + node(tab, "view: Git", "button: Skip"))
    // After the skip, topic holds no commit of its own, and its log is main's two commits.
    assertEquals("main change\none\n", git("log", "--format=%s"))
    // Git keeps the rebase-merge folder only while an interactive-style rebase is in progress.
    assertFalse(File(repo, ".git/rebase-merge").exists())
  }

  @Test
  fun `continue a cherry-pick with the edited message`() {
    conflict("cherry-pick")
    File(repo, "a.txt").writeText("both\n")
    git("add", "a.txt")
    val tab = runUntil("show") { it.contains("button: Continue") && !it.contains("Continue (disabled)") }
    // The message typed here is the one the continued cherry-pick commits with.
    val typed = run("type " + node(tab, "view: Git", "editor") + " Picked, edited message")
    run("click " + node(typed, "view: Git", "button: Continue"))
    // %B prints the raw message followed by a newline, hence the doubled newline.
    assertEquals("Picked, edited message\n\n", git("log", "-1", "--format=%B"))
    assertEquals("", git("status", "--short"))
    assertFalse(File(repo, ".git/CHERRY_PICK_HEAD").exists())
  }
}
