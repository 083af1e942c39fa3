package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/** Blame in the gutter of a file's editor or of a revision in a commit tab: date and author per chunk, following edits. */
class BlameTest : LauncherTest() {
  /**
   * The author's name is also the commit message.
   */
  private fun commit(author: String, date: String, text: String) {
    File(repo, "f.txt").writeText(text)
    git("add", ".")
    // Only the author date is set, to 10:00 of [date], so the gutter shows that day. The committer
    // date stays the current time.
    ProcessBuilder("git", "-c", "user.name=$author", "-c", "user.email=$author@example.com", "commit", "-qm", author)
      .directory(repo).also { it.environment()["GIT_AUTHOR_DATE"] = "${date}T10:00:00" }.start().waitFor()
  }

  // The gutter of [line] ("2: B2") shows [blame] ("2021-03-04\n        text: Bob").
  private fun blamed(printed: String, line: String, blame: String) =
    Regex("line: ${Regex.escape(line)}\n +\\[\\d+] row .*\n +text: ${Regex.escape(blame)}").containsMatchIn(printed)

  @Test
  fun `blame shows date and author per chunk, follows edits, opens a commit and closes`() {
    git("init", "-q", "-b", "main")
    commit("Alice", "2020-01-02", "a1\na2\na3\n")
    commit("Bob", "2021-03-04", "a1\nB2\na3\n")
    runBlocking { launcher.start(repo) }
    run("file " + File(repo, "f.txt").path)

    val shown = run("action git.toggleBlame")
    assertTrue(git("blame", "--porcelain", "-L2,2", "f.txt").contains("author Bob\n"))
    assertTrue(blamed(shown, "1: a1", "2020-01-02\n        text: Alice"), shown)
    assertTrue(blamed(shown, "2: B2", "2021-03-04\n        text: Bob"), shown)
    assertTrue(blamed(shown, "3: a3", "2020-01-02\n        text: Alice"), shown)

    // A line typed above moves the blame down with the text.
    val edited = run("type " + node(shown, "editor: a1", "editor") + " z\\na1\\nB2\\na3\\n")
    assertTrue(blamed(edited, "3: B2", "2021-03-04\n        text: Bob") && !blamed(edited, "1: z", "2020"), edited)

    // Clicking a blamed row opens its commit. The view title is the short hash and the message,
    // which is "Bob" here.
    val commit = run("click " + node(edited, "line: 3: B2", "row"))
    assertTrue(commit.contains("view: " + git("log", "-1", "--format=%h Bob").trim()), commit)

    // The close item sits in the context menu of a gutter row. Afterwards no author text may
    // remain.
    val closed = run("do " + node(run("show"), "line: 2: a1", "row") + " menu: Close Git Blame")
    assertFalse(closed.contains("text: Alice"), closed)
  }
  // Lines whose whole chunk is deleted or replaced leave no blame behind: the gutter agrees with git blame of the saved file.
  @Test
  fun `blame after deleting and replacing lines`() {
    git("init", "-q", "-b", "main")
    commit("Alice", "2020-01-02", "a1\na2\na3\na4\na5\n")
    commit("Bob", "2021-03-04", "a1\nB2\na3\na4\nB5\n")
    commit("Carl", "2022-05-06", "a1\nB2\na3\nC4\nB5\n")
    runBlocking { launcher.start(repo) }
    run("file " + File(repo, "f.txt").path)
    var printed = run("action git.toggleBlame")
    // One line deleted, then two lines replaced by one.
    for (text in listOf("a1\\nB2\\nC4\\nB5\\n", "a1\\nX\\nB5\\n")) {
      val typed = run("type " + node(printed, "editor: a1", "editor") + " " + text)
      printed = run("do " + node(typed, "editor: a1", "editor") + " save")
      // Each chunk after "line: n: " is one editor line. A line with no dated author counts as
      // "Not Committed Yet", the author git blame gives uncommitted lines. After the second save
      // that is Alice, Not Committed Yet, Bob.
      val gutter = printed.split(Regex("\n +line: \\d+: ")).drop(1)
        .map { Regex("text: \\d{4}-\\d\\d-\\d\\d\n +text: (.+)").find(it)?.groupValues?.get(1) ?: "Not Committed Yet" }
      val blame = git("blame", "--line-porcelain", "f.txt").lines().filter { it.startsWith("author ") }.map { it.removePrefix("author ") }
      assertEquals(blame, gutter, printed)
    }
  }
  // In a commit tab the old side is blamed at the commit's parent; a chunk opens its commit.
  @Test
  fun `blame of a revision in the commit tab`() {
    git("init", "-q", "-b", "main")
    commit("Alice", "2020-01-02", "a1\na2\na3\n")
    commit("Bob", "2021-03-04", "a1\nB2\na3\n")
    commit("Carl", "2022-05-06", "a1\nB2\nC3\n")
    runBlocking { launcher.start(repo) }
    val commitTab = run("click " + node(run("action git.history"), "view: History", "list-item"))
    val diff = run("click " + node(commitTab, "deltas:", "delta"))

    // The editor node sends the toggle to the old side of the diff instead of a file editor.
    val shown = run("action git.toggleBlame " + node(diff, "hunk:", "editor"))
    assertTrue(git("blame", "--porcelain", "-L2,3", "HEAD~1", "--", "f.txt").let { it.contains("author Bob\n") && it.contains("author Alice\n") })
    // The deeper indent is the nesting of the commit tab's tree.
    assertTrue(blamed(shown, "2: B2", "2021-03-04\n                text: Bob"), shown)
    assertTrue(blamed(shown, "3: a3", "2020-01-02\n                text: Alice"), shown)

    val commit = run("click " + node(shown, "line: 2: B2", "row"))
    // Bob's commit is HEAD~1, so the log starts there.
    assertTrue(commit.contains("view: " + git("log", "-1", "--format=%h Bob", "HEAD~1").trim()), commit)
  }

  // The gutter and stripe of a file's editor: its changes against HEAD, revert and next / previous change.
  @Test
  fun `markers show the changes against HEAD, revert a chunk and lead to the next one`() {
    git("init", "-q", "-b", "main")
    File(repo, "a.txt").writeText((1..10).joinToString("") { "a$it\n" })
    git("add", ".")
    git("-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-qm", "one")
    File(repo, "a.txt").writeText((1..10).joinToString("") { if (it == 2 || it == 9) "A$it\n" else "a$it\n" })
    runBlocking { launcher.start(repo) }

    val opened = run("file " + File(repo, "a.txt").path)
    assertTrue(opened.contains("stripe: 2 modified, 9 modified"), opened)
    assertTrue(run("action git.nextChange").contains("caret: line 2"))
    assertTrue(run("action git.nextChange").contains("caret: line 9"))
    assertTrue(run("action git.previousChange").contains("caret: line 2"))

    // Git Revert in an editor reverts the chunk at the caret; a click on a marker reverts its chunk.
    val reverted = run("action git.revert")
    assertTrue(reverted.contains("editor: a1\na2\n") && reverted.contains("stripe: 9 modified"), reverted)
    val clicked = run("click " + node(reverted, "line: 9: A9", "canvas"))
    run("do " + node(clicked, "editor: a1", "editor") + " save")
    // Once both chunks are reverted and saved, the file equals HEAD and status is empty.
    assertEquals("", git("status", "--short"))
  }
  // Saving with trailing-space trimming on trims only the lines changed against HEAD.
  @Test
  fun `save trims trailing spaces only on changed lines`() {
    git("init", "-q", "-b", "main")
    File(repo, "a.txt").writeText("a1  \na2\na3\n")
    git("add", ".")
    git("-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-qm", "one")
    runBlocking { launcher.start(repo) }
    run("set files.trimTrailingWhitespace true")

    val opened = run("file " + File(repo, "a.txt").path)
    val typed = run("type " + node(opened, "editor: a1", "editor") + " a1  \\na2  \\na3\\n")
    run("do " + node(typed, "editor: a1", "editor") + " save")
    assertEquals("a1  \na2\na3\n", File(repo, "a.txt").readText())
  }
}
