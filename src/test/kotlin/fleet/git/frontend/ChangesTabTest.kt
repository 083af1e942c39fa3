package fleet.git.frontend

import fleet.kernel.Kernel
import fleet.launcher.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/** The changes tab, driven through the launcher as a user does. */
class ChangesTabTest {
  @TempDir
  lateinit var repo: File
  private val output = ByteArrayOutputStream()
  private val launcher = Launcher(PrintStream(output, true))

  private fun git(vararg args: String): String {
    val process = ProcessBuilder(listOf("git") + args).directory(repo).redirectErrorStream(true).start()
    return process.inputStream.bufferedReader().readText().also { process.waitFor() }
  }

  // Runs a launcher command and returns what it printed.
  private fun run(command: String): String = runBlocking {
    output.reset()
    launcher.run(command)
    output.toString()
  }

  // The number of the first node of [kind] printed after the line that holds [after].
  private fun node(printed: String, after: String, kind: String): String {
    val lines = printed.lines()
    val start = lines.indexOfLast { it.contains(after) }
    return lines.drop(start).firstNotNullOf { Regex("\\[(\\d+)] $kind").find(it)?.groupValues?.get(1) }
  }

  @AfterEach
  fun stop() = Kernel.shutdown()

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
