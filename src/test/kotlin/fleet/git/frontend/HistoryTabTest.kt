/*
 * Checks the history view against repositories built with shell git, comparing what the view
 * prints with what git log, git show and git diff report for the same question. Most tests share
 * makeRepo's merge history. They read rows back through subjects(), which pulls subjects out of
 * the printed commit columns, and settled(), which prints again until the paged list stops
 * growing. Controls are reached by number: numberAbove() takes the nearest numbered line above a
 * label, and node() takes the first matching node after one. Those numbers then feed the click,
 * select, type and do commands.
 */
package fleet.git.frontend

import fleet.frontend.clipboard.Clipboard
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/** The history tab: the log, its pages and filters, a commit's files, the commit tab and menu, file history, compare. */
class HistoryTabTest : LauncherTest() {
  @Test
  fun `history lists the commits newest first`() {
    git("init", "-q", "-b", "main")
    // There are two commits by different authors, and each appends to a.txt so that each commit
    // has a change.
    for ((author, subject) in listOf("Ann" to "one", "Bob" to "two")) {
      File(repo, "a.txt").appendText("$subject\n")
      git("add", ".")
      git("-c", "user.name=$author", "-c", "user.email=$author@example.com", "commit", "-qm", subject)
    }
    runBlocking { launcher.start(repo) }

    run("action git.history")
    // The list loads its first page when it is shown.
    val history = run("show")
    // This keeps the printed lines that hold both a text label and a " | " separator and takes
    // what comes before the separator, which must be the authors, newest first.
    val rows = history.lines().filter { it.trim().startsWith("text: ") && " | " in it }.map { it.trim().removePrefix("text: ").substringBefore(" | ") }
    assertEquals(listOf("Bob", "Ann"), rows, history)
  }

  @Test
  fun `a log longer than a page loads page by page as its last row shows`() {
    git("init", "-q", "-b", "main")
    git("config", "user.name", "Ann")
    git("config", "user.email", "ann@example.com")
    // --allow-empty makes 130 commits without touching files. The log is longer than a page, so
    // settled has to print several times.
    for (i in 1..130) git("commit", "-q", "--allow-empty", "-m", "c$i")
    runBlocking { launcher.start(repo) }

    run("action git.history")
    // git's output ends in a newline, so lines() yields a trailing empty string, which dropLast
    // removes.
    assertEquals(git("log", "--format=%s").lines().dropLast(1), settled())
  }

  @Test
  fun `text, author and branch filters narrow the log as git log does`() {
    makeRepo()
    runBlocking { launcher.start(repo) }
    val tab = run("action git.history")

    // The capitals in FEAT must still match the subject feat1, as git log -i --grep does.
    run("type " + node(tab, "view: History", "input") + " FEAT")
    assertEquals(log("-i", "--grep=feat"), settled())
    // The same command with no text empties the input, so the text filter is gone before the
    // author filter is tried.
    run("type " + node(tab, "view: History", "input"))

    // The Author popup is printed once, and its numbers are reused for every pick below.
    val authors = run("click " + numberAbove(tab, "text: Author"))
    run("click " + numberAbove(authors, "text: Bob\n"))
    assertEquals(log("--author=Bob"), settled())
    // "me" is the configured user, Ann, so it must match --author=Ann.
    run("click " + numberAbove(authors, "text: me\n"))
    assertEquals(log("--author=Ann"), settled())
    run("click " + numberAbove(authors, "text: all users"))
    assertEquals(log(), settled())

    val branches = run("click " + numberAbove(run("show"), "text: Branch"))
    run("click " + numberAbove(branches, "text: feat\n"))
    // log feat lists feat1 and c1 to c3, but neither c4 nor the merge.
    assertEquals(log("feat"), settled())
  }

  @Test
  fun `path filter narrows the log and refuses a path that does not exist`() {
    makeRepo()
    runBlocking { launcher.start(repo) }
    val tab = run("action git.history")
    val popup = run("click " + numberAbove(tab, "text: Path"))
    val input = node(popup, "text: Path", "input")

    // A path that does not exist is marked as an error in the input and leaves the log unfiltered.
    val refused = run("type $input nope")
    assertTrue(refused.contains("input: nope (error)"), refused)
    assertEquals(log(), settled())

    // d is the directory that holds b1 to b3, so only c1 to c3 pass, as with git log -- d.
    run("type $input d")
    assertEquals(log("--", "d"), settled())
  }

  @Test
  fun `a selected commit shows its message and files, and a file opens the commit tab`() {
    makeRepo()
    runBlocking { launcher.start(repo) }
    run("action git.history")
    // Selecting c3's row, rather than clicking it, shows its details in the same view.
    val selected = run("select " + numberAbove(run("show"), "column: (c3)"))
    val files = selected.lines().filter { it.contains("] tree-item: ") }.map { it.substringAfter("tree-item: ") }
    // On the first-parent line c3 is HEAD~2 (merge, c4, c3). Only base names are compared, since
    // the tree prints base names.
    assertEquals(git("show", "--name-only", "--format=", "HEAD~2").lines().dropLast(1).map { it.substringAfterLast('/') }, files)
    val info = run("click " + node(selected, "popup-button: ", "button"))
    // The popup button opens the message; the regex checks that c3 is followed by a collapse
    // chevron button.
    assertTrue(Regex("text: c3\n +\\[\\d+] button: \\[icon:icons.chevronUp]").containsMatchIn(info), info)

    // Clicking b3.txt in the details opens the commit tab, titled with the short hash and author
    // and showing the added line x3.
    val commitTab = run("click " + node(info, "tree", "tree-item: b3.txt"))
    assertTrue(commitTab.contains("view: " + git("log", "-1", "--format=%h %an", "HEAD~2").trim()), commitTab)
    assertTrue(commitTab.contains("line: +x3"), commitTab)
  }

  @Test
  fun `the commit details' settings group the commit's files by directory and back`() {
    makeRepo()
    runBlocking { launcher.start(repo) }
    run("action git.history")
    val selected = run("select " + numberAbove(run("show"), "column: (c3)"))
    val menu = run("click " + node(selected, "view: History", "popup-button: "))
    fun files(printed: String) = printed.lines().filter { "] tree-item: " in it }.map { it.substringAfter("tree-item: ") }
    // Grouping by directory prints d as a mixed folder with b3.txt indented under it.
    val grouped = run("click " + node(menu, "menu-header: Group by", "menu-item: Directory"))
    assertEquals(listOf("a.txt", "[-] d", "  b3.txt"), files(grouped), grouped)
    // The first item under Group by turns the grouping off, giving the flat list again.
    assertEquals(listOf("a.txt", "b3.txt"), files(run("click " + node(grouped, "menu-header: Group by", "menu-item: "))))
  }

  @Test
  fun `the commit tab shows a file's old and new text`() {
    makeRepo()
    runBlocking { launcher.start(repo) }
    run("action git.history")
    // A click on a commit confirms it: its tab opens.
    val commitTab = run("click " + numberAbove(run("show"), "column: (c4)"))
    // The first delta is a.txt, c4's only file.
    run("click " + node(commitTab, "deltas:", "delta"))
    val diff = run("show")
    // c4 is the merge's first parent; its parent is c3.
    assertTrue(diff.contains("editor: " + git("show", "HEAD~2:a.txt") + " {undo"), diff)
    assertTrue(diff.contains("editor: " + git("show", "HEAD~1:a.txt") + " {undo"), diff)
  }

  @Test
  fun `the commit menu copies, compares, resets, branches and checks out`() {
    makeRepo()
    // An uncommitted edit of d/b1.txt lets the status tell the soft reset apart: the edit stays
    // unstaged while the reset's changes land staged.
    File(repo, "d/b1.txt").appendText("dirty\n")
    runBlocking { launcher.start(repo) }
    run("action git.history")
    // These are the full hashes of c2 and c3 on main's first-parent line.
    val (c2, c3) = listOf("HEAD~3", "HEAD~2").map { git("rev-parse", it).trim() }
    // The log reloads after a reset or a new branch: its rows show again on a later print.
    fun menu(subject: String, item: String) =
      run("do " + node(runUntil("show") { it.contains("column: ($subject)") }, "column: ($subject)", "column") + " menu: " + item)

    menu("c3", "Copy Revision Number")
    // rev-parse resolves the clipboard text, so the copied form only has to name c3.
    assertEquals(c3, git("rev-parse", Clipboard.text!!).trim())
    // The view's files load later, so it is printed once more before its paths are compared with
    // git diff --name-only.
    assertEquals(git("diff", "--name-only", c3, "main").lines().dropLast(1), deltas(menu("c3", "Compare with 'main'") + run("show")))
    // This goes back to the last history tab so that the next menu acts on the log.
    backToHistory()
    assertEquals(git("diff", "--name-only", c3).lines().dropLast(1), deltas(menu("c3", "Show Diff with Working Tree") + run("show")))
    backToHistory()

    menu("c3", "Reset Current Branch to Here > Soft")
    assertEquals(c3, git("rev-parse", "main").trim())
    // The soft reset moves main to c3 and keeps the changes of c4 and feat1 staged (a.txt, f.txt),
    // while the dirty d/b1.txt stays unstaged.
    assertEquals("M  a.txt\n M d/b1.txt\nA  f.txt\n", git("status", "--short"))
    menu("c3", "Reset Current Branch to Here > Hard")
    // The hard reset drops all of them, the dirty edit included.
    assertEquals("", git("status", "--short"))

    // The menu item names the commit by its first seven hash characters.
    val panel = menu("c3", "New Branch from ${c3.take(7)}")
    val named = run("type " + node(panel, "dialog: GotoPanel", "input") + " fix")
    // Confirming the typed name through the panel's list item creates fix at c3 and checks it out.
    run("click " + node(named, "dialog: GotoPanel", "list-item"))
    assertEquals("fix\n", git("branch", "--show-current"))
    assertEquals(c3, git("rev-parse", "HEAD").trim())

    menu("c2", "Checkout")
    assertEquals(c2, git("rev-parse", "HEAD").trim())
    // Checking out a commit leaves a detached HEAD, so no current branch is printed.
    assertEquals("", git("branch", "--show-current"))
  }

  @Test
  fun `file history shows the commits of the editor's file`() {
    makeRepo()
    runBlocking { launcher.start(repo) }
    run("file " + File(repo, "d/b1.txt").path)
    run("action git.showFileHistory")
    // With d/b1.txt open, the file history must match git log for that path, which is only c1.
    assertEquals(log("--", "d/b1.txt"), settled())
  }

  @Test
  fun `compare with a branch or a commit picked in the goto panel`() {
    makeRepo()
    // An unstaged line in f.txt makes the open file differ from both the feat branch and the older
    // commit.
    File(repo, "f.txt").appendText("more\n")
    runBlocking { launcher.start(repo) }
    run("file " + File(repo, "f.txt").path)

    val branches = run("action git.compareWithBranch")
    val compared = run("click " + node(branches, "dialog: GotoPanel", "list-item: feat")) + run("show")
    // Picking feat closes the panel and opens a Compare view whose delta shows the uncommitted
    // line.
    assertFalse(compared.contains("dialog: GotoPanel"), compared)
    run("click " + node(compared, "view: Compare", "delta"))
    assertTrue(run("show").contains("line: +more"))

    val commits = run("action git.compareWithCommit") + run("show")
    // HEAD~1 is c4. Compared with it, only f.txt differs.
    val picked = run("click " + node(commits, "dialog: GotoPanel", "list-item: " + git("log", "-1", "--format=%h", "HEAD~1").trim()))
    assertEquals(listOf("f.txt"), deltas(picked + run("show")))
  }

  // A merge of a second author's branch: c1-c3 (a.txt, d/bN.txt), feat1 (Bob, f.txt) on feat, c4 (a.txt) on main.
  private fun makeRepo() {
    git("init", "-q", "-b", "main")
    git("config", "user.name", "Ann")
    git("config", "user.email", "ann@example.com")
    for (i in 1..3) {
      File(repo, "a.txt").appendText("$i\n")
      File(repo, "d").mkdirs()
      File(repo, "d/b$i.txt").writeText("x$i\n")
      git("add", ".")
      git("commit", "-qm", "c$i")
    }
    // feat branches from c3, so feat1 is not an ancestor of c4.
    git("checkout", "-qb", "feat")
    File(repo, "f.txt").writeText("f\n")
    git("add", ".")
    git("-c", "user.name=Bob", "-c", "user.email=bob@example.com", "commit", "-qm", "feat1")
    git("checkout", "-q", "main")
    File(repo, "a.txt").appendText("4\n")
    git("commit", "-qam", "c4")
    // The merge makes HEAD a merge commit whose first parent is c4, so HEAD~1 is c4, HEAD~2 is c3
    // and HEAD~3 is c2.
    git("merge", "-q", "--no-edit", "feat")
    // Authors are synced for repositories with a remote.
    val remote = File(repo, ".git/remote.git")
    // The bare clone is kept inside .git, so it never shows as a work-tree file.
    git("clone", "-q", "--bare", repo.path, remote.path)
    git("remote", "add", "origin", remote.path)
  }

  /**
   * These are the subjects in git log order, which are the expected rows for a filter given as git
   * arguments.
   */
  private fun log(vararg args: String) = git("log", "--format=%s", *args).lines().dropLast(1)

  // The subjects of the printed commit rows.
  private fun subjects(printed: String) = Regex("column: \\((.*)\\) \\{menu").findAll(printed).map { it.groupValues[1] }.toList()

  // The rows once the list stops changing: each print shows the rows loaded so far and loads the next page.
  private fun settled(): List<String> {
    // The loop stops when two prints in a row give the same rows. After ten more prints it returns
    // whatever it has.
    var rows = subjects(run("show"))
    repeat(10) {
      val next = subjects(run("show"))
      if (next == rows) return rows
      rows = next
    }
    return rows
  }

  /**
   * The tabs command prints one tab per line as "number: ... (kind)", and the number of the last
   * gitHistory tab is taken.
   */
  private fun backToHistory() = run("tab " + run("tabs").lines().last { "(gitHistory)" in it }.substringBefore(':'))

  // The files of a printed diff view.
  private fun deltas(printed: String) =
    printed.substring(printed.lastIndexOf("deltas:")).lines().filter { "] delta: " in it }.map { it.substringAfter(repo.canonicalPath + "/") }

  // The number of the nearest numbered line above the last line that holds [text].
  private fun numberAbove(printed: String, text: String): String {
    // The line holding the text is cut off at the text and then dropped, so only the lines fully
    // above it are searched.
    val lines = printed.substring(0, printed.lastIndexOf(text)).lines().dropLast(1)
    // Walking backwards yields the closest [n]. firstNotNullOf throws if no numbered line comes
    // before.
    return lines.reversed().firstNotNullOf { Regex("\\[(\\d+)] ").find(it)?.groupValues?.get(1) }
  }
}
