package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.File

/** A file opened in an editor shows its text, takes an edit and saves it to disk. */
class EditorTest : LauncherTest() {
  @Test
  fun `edit a file and save it`() {
    git("init", "-q", "-b", "main")
    File(repo, "a.txt").writeText("first\n")
    runBlocking { launcher.start(repo) }

    val opened = run("file " + File(repo, "a.txt").path)
    run("type " + node(opened, "editor: first", "editor") + " second")
    val typed = run("show")
    run("do " + node(typed, "editor: second", "editor") + " save")
    // The typed text replaced the whole document and no newline is added, so the file holds
    // exactly "second".
    assertEquals("second", File(repo, "a.txt").readText())
  }
}
