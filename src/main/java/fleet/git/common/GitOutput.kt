package fleet.git.common

import fleet.api.ExitStatus
import fleet.api.SpawnedProcess
import fleet.api.exitCode
import fleet.rpc.core.Blob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import java.io.ByteArrayOutputStream

/** What one git command left: its exit status and both output streams. */
data class GitOutput(val command: String, val exitStatus: ExitStatus, val stdout: String, val stderr: String) {
  /** Null when git was aborted or could not start. */
  val exitCode: Int? get() = exitStatus.exitCode

  /**
   * Empty streams are left out, so no blank line is joined in; stdout comes first.
   */
  fun combinedOutput(): String = listOf(stdout.trimEnd(), stderr.trimEnd()).filter { it.isNotEmpty() }.joinToString("\n")

  fun throwIfNonZero(): GitOutput {
    // A null exit code, from an aborted git or one that could not start, also throws.
    if (exitCode != 0) throwGitCommandException(command, "${exitStatus}: ${combinedOutput()}")
    return this
  }
}

/**
 * The message reads "git <command>: <details>".
 */
class GitCommandException(val command: String, message: String) : RuntimeException("git $command: $message")

fun throwGitCommandException(command: String, message: String): Nothing = throw GitCommandException(command, message)

/**
 * Reads a running git: stdout whole, stderr line by line (progress lines end with '\r' or '\n'),
 * each line handed to [collector]; then waits for the exit status.
 */
suspend fun collectOutput(
  command: String,
  stdout: ReceiveChannel<out Blob>,
  stderr: ReceiveChannel<Blob>,
  call: SpawnedProcess,
  collector: suspend (String) -> Unit,
): GitOutput = coroutineScope {
  /**
   * stdout is drained alongside stderr, so a full pipe on either side cannot stall git.
   */
  val out = async {
    val bytes = ByteArrayOutputStream()
    for (blob in stdout) bytes.write(blob.bytes)
    bytes.toByteArray().decodeToString()
  }
  // Lines ended by '\r' are progress that the next line overwrites: the collector sees them, the output keeps the last.
  val err = StringBuilder()
  val line = ByteArrayOutputStream()
  /**
   * Example: "Receiving 10%\rReceiving 100%\n" passes both lines to the collector and keeps only
   * "Receiving 100%".
   */
  suspend fun endLine(keep: Boolean) {
    val text = line.toByteArray().decodeToString()
    line.reset()
    if (keep) err.append(text).append('\n')
    // Blank lines never reach the collector, and the lines it gets are trimmed.
    if (text.isNotBlank()) collector(text.trim())
  }
  for (blob in stderr) for (b in blob.bytes) when (b) {
    '\n'.code.toByte() -> endLine(keep = true)
    '\r'.code.toByte() -> endLine(keep = false)
    else -> line.write(b.toInt())
  }
  /**
   * A last stderr line with no line end is kept.
   */
  if (line.size() > 0) endLine(keep = true)
  /**
   * The exit status is awaited only after both streams have ended.
   */
  GitOutput(command, call.exitCode.await(), out.await(), err.toString())
}
