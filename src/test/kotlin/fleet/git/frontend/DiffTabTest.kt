/*
 * Drives the diff views through launcher commands on a real repository, then checks both the
 * printed view text and what git itself reports. Each test builds its repository with shell git
 * calls, starts the launcher on it, and only then issues view commands. node() looks up a numbered
 * element in the last print so that a later click, toggle or do can target it. Diffs load after
 * the command that opens them, so reads that depend on diff text go through showing(), which
 * prints again until the expected text appears.
 */
package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/** The "Changed Files" diff tab opened from the changes tab, and the directory diff with the work tree. */
class DiffTabTest : LauncherTest() {
  // A committed repository with a modified, an added, a deleted and a partly staged file.
  private fun changes() {
    // The branch is named main so the result does not depend on git's configured default branch
    // name.
    git("init", "-q", "-b", "main")
    File(repo, "mod.txt").writeText((1..10).joinToString("") { "a$it\n" })
    File(repo, "del.txt").writeText("d\n")
    File(repo, "part.txt").writeText("p1\np2\np3\n")
    git("add", ".")
    git("-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-qm", "one")
    File(repo, "mod.txt").writeText((1..10).joinToString("") { if (it == 2 || it == 9) "A$it\n" else "a$it\n" })
    File(repo, "del.txt").delete()
    File(repo, "add.txt").writeText("new\n")
    File(repo, "part.txt").writeText("P1\np2\np3\n")
    git("add", "add.txt", "part.txt")
    // Writing after the add leaves part.txt with P1 staged and P3 only in the work tree, so it is
    // partly staged.
    File(repo, "part.txt").writeText("P1\np2\nP3\n")
    // The launcher starts only after the repository holds all four changes.
    runBlocking { launcher.start(repo) }
  }

  // Prints the focused view again until it shows [text] (diffs load in the background).
  private fun showing(text: String) = runUntil("show") { it.contains(text) }

  // Opens the diff tab from the changes tab's row of [file], which the tab shows expanded.
  private fun openDiffTab(file: String, firstLine: String): String {
    run("action git.changes")
    // The changes tab must be printed with the row in it before the row's node number can be
    // found, so showing waits for it.
    run("click " + node(showing("$file {Toggle Change}"), "$file {Toggle Change}", "tree-item"))
    // The diff text arrives after the click, so this waits for the given line of it.
    return showing(firstLine)
  }

  @Test
  fun `the diff tab lists the changes and stages them all from its header`() {
    changes()
    val view = openDiffTab("mod.txt", "line: 9: A9")
    // add.txt and part.txt are staged and the other two are not, so the header checkbox is mixed,
    // [-], with 2/4 files.
    assertTrue(view.contains("view: Changed Files") && view.contains("checkbox: [-]\n    text: 2/4 files"), view)
    assertTrue(view.contains("hunk: @@ -2,1 +2,1 @@ modified\n            line: -a2\n            line: +A2"), view)
    // The selected change's file shows in the status bar.
    run("select " + node(view, "view: Changed Files", "delta: .*mod.txt"))
    assertTrue(showing("statusBar\n      statusBar\n        text: ").contains("text: " + File(repo, "mod.txt").canonicalPath))

    // Toggling the mixed header checkbox stages all four files, the deletion included, as the
    // filled index column of the short status shows.
    run("toggle " + node(view, "view: Changed Files", "checkbox"))
    assertEquals("A  add.txt\nD  del.txt\nM  mod.txt\nM  part.txt\n", git("status", "--short"))
    val staged = showing("4/4 files")
    assertTrue(staged.contains("checkbox: [x]\n    text: 4/4 files"), staged)
    // A second toggle unstages everything: the added file becomes untracked (??) and the others
    // show only in the work-tree column.
    run("toggle " + node(staged, "view: Changed Files", "checkbox"))
    assertEquals(" D del.txt\n M mod.txt\n M part.txt\n?? add.txt\n", git("status", "--short"))
  }

  @Test
  fun `a plaque stages, reverts and edits its file`() {
    changes()
    val view = openDiffTab("mod.txt", "line: 9: A9")
    // node() searches from the last line holding /del.txt, so the checkbox it finds is the one on
    // that file's own plaque.
    run("toggle " + node(view, "/del.txt", "checkbox"))
    assertEquals("D  del.txt\n", git("status", "--short", "del.txt"))

    run("click " + node(view, "/part.txt", "button: Revert"))
    // The first button confirms the revert. part.txt goes back to its committed text, and both its
    // staged and unstaged edits are dropped, so git lists nothing for it.
    run("answer 0 0")
    assertEquals("p1\np2\np3\n", File(repo, "part.txt").readText())
    assertEquals("", git("status", "--short", "part.txt"))

    // Edit opens the file in an editor, on its first change.
    val edited = run("click " + node(showing("2/3 files"), "/mod.txt", "button: \\[icon:icons.edit] Edit"))
    assertTrue(edited.contains("editor: a1\nA2") && edited.contains("caret: line 2"), edited)
  }

  @Test
  fun `the gutter checkbox of a hunk stages only that hunk, Revert reverts one`() {
    changes()
    val view = openDiffTab("mod.txt", "line: 9: A9")
    // The checkbox found after the line holding A9 is the gutter box of the line-9 hunk.
    run("toggle " + node(view, "line: 9: A9", "checkbox"))
    val cached = git("diff", "--cached", "-U0", "mod.txt")
    // -U0 prints hunks with no context lines, so exactly one hunk, the line-9 one, must be staged.
    assertTrue(cached.endsWith("@@ -9 +9 @@ a8\n-a9\n+A9\n"), cached)
    assertEquals(1, Regex("@@ -").findAll(cached).count(), cached)
    // The line-2 change stays unstaged.
    assertTrue(git("diff", "-U0", "mod.txt").endsWith("@@ -2 +2 @@ a1\n-a2\n+A2\n"))

    // The old side's Revert puts a hunk back in the file's document; Save File writes it.
    val reverted = run("click " + node(run("show"), "line: 2: a2", "button: Revert"))
    // After the save the work-tree file matches the index again, so only the staged M is left.
    run("do " + node(reverted, "/mod.txt", "diff-side") + " Save File")
    assertEquals("M  mod.txt\n", git("status", "--short", "mod.txt"))
  }

  @Test
  fun `compare a commit with the working tree`() {
    changes()
    run("action git.history")
    // Show Diff with Working Tree comes from the context menu of commit one's row and opens a
    // Compare view.
    run("do " + node(showing("column: (one)"), "column: (one)", "column") + " menu: Show Diff with Working Tree")
    val compare = run("show")
    // All four paths count, because the comparison is between commit one and the files on disk,
    // with staged and unstaged edits alike.
    assertTrue(compare.contains("view: Compare\n    deltas: 4 files"), compare)
    run("click " + node(compare, "/mod.txt", "delta"))
    val diff = showing("line: -a9")
    assertTrue(diff.contains("hunk: @@ -2,1 +2,1 @@ modified\n            line: -a2\n            line: +A2"), diff)

    // A working-copy diff that names no commit compares with HEAD.
    val root = repo.canonicalPath.split('/').filter { it.isNotEmpty() }.joinToString(",") { "\"$it\"" }
    run("open gitDirectoryDiff {\"directory\":{\"hostId\":{\"id\":\"local\"},\"path\":{\"root\":{\"path\":\"/\"},\"segments\":[$root]}}," +
        "\"target\":{\"type\":\"fleet.git.frontend.GitDiffTarget.WorkingCopy\",\"commit\":null},\"fromTitle\":\"HEAD\",\"toTitle\":\"Working Copy\"}")
    run("click " + node(run("show"), "/mod.txt", "delta"))
    assertTrue(showing("line: -a9").contains("line: -a2\n            line: +A2"))
  }
  @Test
  fun `in amend mode the diff tab shows the last commit's files against its parent`() {
    git("init", "-q", "-b", "main")
    File(repo, "f.txt").writeText("a1\na2\na3\n")
    File(repo, "g.txt").writeText("x\n")
    git("add", ".")
    git("-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-qm", "one")
    File(repo, "f.txt").writeText("a1\nB2\na3\n")
    // Commit two changes f.txt, and g.txt is then edited only in the work tree.
    git("-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-qam", "two")
    File(repo, "g.txt").writeText("y\n")
    runBlocking { launcher.start(repo) }

    val tab = run("action git.changes")
    run("click " + node(tab, "view: Git", "popup-button"))
    // Picking Amend Commit under Group by makes the tab list the last commit's files.
    run("click " + node(run("show"), "menu-header: Group by", "menu-item: Amend Commit"))
    run("click " + node(showing("  f.txt {Toggle Change}"), "  f.txt {Toggle Change}", "tree-item"))
    val amended = showing("line: +B2")
    // Two files are counted although commit two touched only f.txt, so g.txt's work-tree edit is
    // listed as well. f.txt shows commit two's own change, a2 to B2, against commit one.
    assertTrue(amended.contains("deltas: 2 files") && amended.contains("line: -a2\n            line: +B2"), amended)
  }
}
