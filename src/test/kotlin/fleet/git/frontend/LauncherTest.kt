package fleet.git.frontend

import fleet.kernel.Kernel
import fleet.launcher.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/**
 * Starts the plug-in through the launcher on a repository made in a temporary folder; each test
 * class runs in a JVM of its own, as the host runs one workspace.
 */
abstract class LauncherTest {
  /**
   * JUnit sets a fresh folder before each test; git() runs there.
   */
  @TempDir
  lateinit var repo: File
  private val output = ByteArrayOutputStream()
  /**
   * Autoflush sends each printed line to output as it is written.
   */
  protected val launcher = Launcher(PrintStream(output, true))

  protected fun git(vararg args: String): String {
    val process = ProcessBuilder(listOf("git") + args).directory(repo).redirectErrorStream(true).start()
    // Output is read before waitFor so git never blocks on a full pipe; stderr is merged and the
    // exit code ignored, so a failing command returns its message as text.
    return process.inputStream.bufferedReader().readText().also { process.waitFor() }
  }

  // Runs a launcher command and returns what it printed.
  protected fun run(command: String): String = runBlocking {
    // Reset first, so the result holds only this command's output.
    output.reset()
    launcher.run(command)
    output.toString()
  }

  // Runs [command] until what it prints passes [done]: the plug-in sees work made in a shell on its next poll.
  protected fun runUntil(command: String, done: (String) -> Boolean): String {
    // 40 tries 250 ms apart wait about 10 s; the final run is returned so a failed assertion
    // prints it.
    repeat(40) {
      val printed = run(command)
      if (done(printed)) return printed
      Thread.sleep(250)
    }
    return run(command)
  }

  // The number of the first node of [kind] printed after the line that holds [after].
  protected fun node(printed: String, after: String, kind: String): String {
    val lines = printed.lines()
    // Searches from the last matching line; a missing [after] gives -1 and drop throws, as does
    // firstNotNullOf when no [kind] follows.
    val start = lines.indexOfLast { it.contains(after) }
    return lines.drop(start).firstNotNullOf { Regex("\\[(\\d+)] $kind").find(it)?.groupValues?.get(1) }
  }

  /**
   * Shuts the kernel down so the next test starts a fresh one.
   */
  @AfterEach
  fun stop() = Kernel.shutdown()
}
