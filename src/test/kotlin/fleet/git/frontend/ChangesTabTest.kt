package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/** The changes tab: stage and commit. */
class ChangesTabTest : LauncherTest() {
  @Test
  fun `stage a file and commit it`() {
    git("init", "-q", "-b", "main")
    git("config", "user.name", "Tester")
    git("config", "user.email", "tester@example.com")
    File(repo, "a.txt").writeText("a\n")
    git("add", ".")
    git("commit", "-qm", "one")
    File(repo, "a.txt").appendText("b\n")
    File(repo, "new.txt").writeText("new\n")
    runBlocking { launcher.start(repo) }

    val tab = run("action git.changes")
    assertTrue(tab.contains("row: a.txt") && tab.contains("row: new.txt"), tab)
    run("toggle " + node(tab, "row: a.txt", "checkbox"))
    assertEquals("M  a.txt\n?? new.txt\n", git("status", "--short"))

    val typed = run("type " + node(tab, "view: Git", "editor") + " First change")
    run("click " + node(typed, "editor: First change", "button: Commit"))
    assertEquals("First change\none\n", git("log", "--format=%s"))
    assertEquals("?? new.txt\n", git("status", "--short"))
  }
}
