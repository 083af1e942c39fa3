/*
 * Checks both ways of making a repository in a folder that has none: the git.init action and the
 * changes tab's placeholder button. Each test ends by checking that the folder's file shows as a
 * row in the changes tab.
 */
package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/** Git Init in a workspace folder with no repository; the changes tab then shows the folder. */
class InitTest : LauncherTest() {
  @Test
  fun `git init makes a repository that the changes tab shows`() {
    File(repo, "f.txt").writeText("x\n")
    runBlocking { launcher.start(repo) }

    assertTrue(run("actions").contains("git.init"))
    assertTrue(run("action git.init").contains("Initialized git repository"))
    assertTrue(File(repo, ".git").isDirectory)
    // Once the repository exists, git.init is no longer listed among the actions.
    assertFalse(run("actions").contains("git.init"))
    assertTrue(run("action git.changes").contains("row: f.txt"))
  }

  @Test
  fun `the changes tab's placeholder button makes the repository`() {
    File(repo, "f.txt").writeText("x\n")
    runBlocking { launcher.start(repo) }

    val placeholder = run("open git.changes.tab")
    val clicked = run("click " + node(placeholder, "Git repository not found", "button: Create Git Repository"))
    assertTrue(clicked.contains("Initialized git repository"), clicked)
    // The action is repeated until the row appears, since the tab sees the new repository only on
    // a later poll.
    assertTrue(runUntil("action git.changes") { it.contains("row: f.txt") }.contains("row: f.txt"))
  }
}
