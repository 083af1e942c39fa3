package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/** The window header's branch popup: checkout of a local branch. */
class BranchTest : LauncherTest() {
  @Test
  fun `checkout a branch from the header popup`() {
    git("init", "-q", "-b", "main")
    File(repo, "a.txt").writeText("a\n")
    git("add", ".")
    git("-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-qm", "one")
    git("branch", "feature")
    runBlocking { launcher.start(repo) }

    val header = run("header")
    run("click " + node(header, "headerBar", "popup-button"))
    val popup = run("header")
    val done = run("click " + node(popup, "headerBar", "menu-item: feature"))
    assertTrue(done.contains("Checked out feature"), done)
    assertEquals("feature\n", git("branch", "--show-current"))
  }
}
