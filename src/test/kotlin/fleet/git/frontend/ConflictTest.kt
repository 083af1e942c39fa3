/*
 * Builds one conflicted merge and checks the three-way view's actions against the files and the
 * index that git sees afterwards. conflictedMerge leaves feature merged into main, with a.txt and
 * b.txt both unmerged (UU). openConflict turns the view on and opens a file from the changes tab.
 * Tests accept single chunks, whole sides, typed edits and undo. They then mark files resolved and
 * check that only the resolved file is staged, or commit the merge through Continue.
 */
package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/**
 * Merge conflicts in the three-way view (ours | result | theirs): a merge of feature into main that
 * conflicts in two chunks of a.txt (feature also changes line5 alone) and one chunk of b.txt.
 */
class ConflictTest : LauncherTest() {
  private fun conflictedMerge() {
    git("init", "-q", "-b", "main")
    git("config", "user.name", "T")
    git("config", "user.email", "t@example.com")
    File(repo, "a.txt").writeText((1..10).joinToString("") { "line$it\n" })
    File(repo, "b.txt").writeText("x1\nx2\nx3\n")
    git("add", ".")
    git("commit", "-qm", "base")
    git("checkout", "-qb", "feature")
    edit("a.txt", "line2" to "line2 feature", "line5" to "line5 feature", "line8" to "line8 feature")
    edit("b.txt", "x2" to "x2 feature")
    git("commit", "-qam", "feature")
    git("checkout", "-q", "main")
    edit("a.txt", "line2" to "line2 main", "line8" to "line8 main")
    edit("b.txt", "x2" to "x2 main")
    git("commit", "-qam", "mainchange")
    git("merge", "feature")
  }

  private fun edit(file: String, vararg lines: Pair<String, String>) {
    val f = File(repo, file)
    // A line whose whole text is a key is replaced, and any other line is kept; every line ends
    // with a newline. Example: "line2" becomes "line2 feature".
    f.writeText(f.readLines().joinToString("") { line -> (lines.toMap()[line] ?: line) + "\n" })
  }

  // Turns the three-way view on, opens the changes tab and the diff of [file] from its conflict row.
  private fun openConflict(file: String): String {
    runBlocking { launcher.start(repo) }
    run("set git.enable3WayDiffView true")
    val tab = run("open git.changes.tab")
    run("select " + node(tab, "tree-item:   $file", "tree-item"))
    // The view loads the sides from git once it is shown; the next print has them.
    return run("show")
  }

  @Test
  fun `the setting turns the three-way view on, with the branches as side labels`() {
    conflictedMerge()
    runBlocking { launcher.start(repo) }
    // The same file is printed with the setting off and then on, so only the setting differs
    // between the two prints.
    run("set git.enable3WayDiffView false")
    val tab = run("open git.changes.tab")
    run("select " + node(tab, "tree-item:   a.txt", "tree-item"))
    val plain = run("show")
    assertFalse(plain.contains("Accept All"), plain)

    run("set git.enable3WayDiffView true")
    val view = run("show")
    assertTrue(view.contains("Accept All from 'main' And Mark As Resolved"), view)
    assertTrue(view.contains("Accept All from 'feature' And Mark As Resolved"), view)
    assertTrue(view.contains("line: 2: line2 main") && view.contains("line: 2: line2 feature"), view)
  }

  @Test
  fun `accept chunks, then mark the file resolved from the popup`() {
    conflictedMerge()
    var view = openConflict("a.txt")
    // applyLeft takes main's line2, and applyRight below takes feature's line8.
    view = run("click " + node(view, "line: 2: line2 main", "button: icons.vcs.applyLeft"))
    view = run("click " + node(view, "line: 8: line8 feature", "button: icons.vcs.applyRight"))
    // An accepted chunk offers no accept button any more, on either side: line5 of feature is left.
    assertEquals(1, Regex("button: icons.vcs.apply").findAll(view).count(), view)
    assertFalse(view.contains("All conflicts are resolved"), view)

    // Accepting the non-conflicting changes brings in line5 feature, which is the change feature
    // alone made.
    view = run("click " + node(view, "text: Result", "menu-item: Accept Non-Conflicting Changes from Both Sides"))
    run("click " + node(view, "All conflicts are resolved", "button: Mark as Resolved"))

    // The written a.txt combines main's line2 with feature's line5 and line8.
    assertEquals("line1\nline2 main\nline3\nline4\nline5 feature\nline6\nline7\nline8 feature\nline9\nline10\n",
                 File(repo, "a.txt").readText())
    // Only a.txt is staged; b.txt is still unmerged.
    assertEquals("M  a.txt\nUU b.txt\n", git("status", "--short"))
    // The changes tab follows the staged file on the status's next poll.
    val tab = runUntil("tab 0") { it.contains("Resolve conflicts (1)") }
    assertTrue(tab.contains("Resolve conflicts (1)"), tab)
  }

  @Test
  fun `accept all from a side for each file, then commit the merge`() {
    conflictedMerge()
    var view = openConflict("a.txt")
    // a.txt takes all of feature and b.txt all of main. Once both files are resolved this way,
    // Continue appears in the changes tab.
    run("click " + node(view, "text: 'feature'", "menu-item: Accept All from 'feature'"))
    val tab = run("tab 0")
    run("select " + node(tab, "tree-item:   b.txt", "tree-item"))
    view = run("show")
    run("click " + node(view, "text: 'main'", "menu-item: Accept All from 'main'"))

    // The changes tab is printed again until it offers Continue.
    val done = runUntil("tab 0") { it.contains("] button: Continue") }
    run("click " + node(done, "split-part: first", "button: Continue"))
    assertEquals("", git("status", "--short"))
    assertEquals(2, git("log", "-1", "--format=%P").trim().split(" ").size)
    // HEAD's a.txt equals feature's, and its b.txt keeps main's x2.
    assertEquals(git("show", "feature:a.txt"), git("show", "HEAD:a.txt"))
    assertEquals("x1\nx2 main\nx3\n", git("show", "HEAD:b.txt"))
  }

  @Test
  fun `an edited result is written and staged by the changes tab's Mark Resolved link`() {
    conflictedMerge()
    val view = openConflict("b.txt")
    // The typed text becomes b.txt's whole content, with no trailing newline, as the read below
    // shows.
    run("type " + node(view, "text: 'main'", "editor") + " merged by hand")
    val tab = run("tab 0")
    run("click " + node(tab, "tree-item:   b.txt", "link: Mark Resolved"))

    assertEquals("merged by hand", File(repo, "b.txt").readText())
    // Only b.txt is staged, while a.txt stays unmerged.
    assertEquals("UU a.txt\nM  b.txt\n", git("status", "--short"))
  }

  @Test
  fun `undo and redo an accepted chunk`() {
    conflictedMerge()
    var view = openConflict("b.txt")
    view = run("click " + node(view, "line: 2: x2 main", "button: icons.vcs.applyLeft"))
    // Undo restores the base x2 and brings the accept button back. Redo reapplies main's x2 and
    // removes the button again.
    view = run("do " + node(view, "text: 'main'", "editor") + " undo")
    assertTrue(view.contains("editor: x1\nx2\nx3\n {undo"), view)
    assertTrue(view.contains("icons.vcs.applyLeft"), view)
    view = run("do " + node(view, "text: 'main'", "editor") + " redo")
    assertTrue(view.contains("editor: x1\nx2 main\nx3\n {undo"), view)
    assertFalse(view.contains("icons.vcs.applyLeft"), view)
  }

  @Test
  fun `the side label of a cherry-pick names the commit`() {
    conflictedMerge()
    git("merge", "--abort")
    // Picking feature onto main conflicts on the same lines, so the side label names the picked
    // commit by its short hash instead of a branch.
    git("cherry-pick", "feature")
    val picked = git("rev-parse", "--short", "feature").trim()
    val view = openConflict("a.txt")
    assertTrue(view.contains("Accept All from Commit '$picked' And Mark As Resolved"), view)
  }
}
