package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.File

/** The history tab: the log. */
class HistoryTabTest : LauncherTest() {
  @Test
  fun `history lists the commits newest first`() {
    git("init", "-q", "-b", "main")
    for ((author, subject) in listOf("Ann" to "one", "Bob" to "two")) {
      File(repo, "a.txt").appendText("$subject\n")
      git("add", ".")
      git("-c", "user.name=$author", "-c", "user.email=$author@example.com", "commit", "-qm", subject)
    }
    runBlocking { launcher.start(repo) }

    run("action git.history")
    // The list loads its first page when it is shown.
    val history = run("show")
    val rows = history.lines().filter { it.trim().startsWith("text: ") && " | " in it }.map { it.trim().removePrefix("text: ").substringBefore(" | ") }
    assertEquals(listOf("Bob", "Ann"), rows, history)
  }
}
