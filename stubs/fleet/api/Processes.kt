// Stand-in for the host editor's process API: local processes, their output, exit status and progress.
package fleet.api

import fleet.rpc.core.Blob
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import java.io.File
import java.io.InputStream
import java.util.UUID

sealed class ExitStatus {
  // The process's exit code; null when it did not exit by itself.
  open val exitCode: Int? get() = null

  data class Exited(val code: Int) : ExitStatus() {
    override val exitCode: Int? get() = code
  }

  // Stopped on request (ProcessCommand.Terminate).
  data object Aborted : ExitStatus()

  // Could not be started.
  data class Failed(val message: String) : ExitStatus()
}

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val ExitStatus.exitCode: Int? get() = (this as? ExitStatus.Exited)?.code

@JvmName("exitCodeOf")
fun ExitStatus.getExitCode(): Int? = exitCode

sealed class ProcessCommand {
  data object Terminate : ProcessCommand()
}

// A started local process: its output as chunks and its exit status.
class SpawnedProcess(
  val stdout: ReceiveChannel<Blob>,
  val stderr: ReceiveChannel<Blob>,
  val exitCode: Deferred<ExitStatus>,
  private val control: Channel<ProcessCommand>,
) {
  suspend fun send(command: ProcessCommand) {
    control.send(command)
  }

  companion object {
    // Starts [command] in [workDir]; commands sent on [control] (or [send]) act on it.
    fun start(
      scope: CoroutineScope,
      command: List<String>,
      workDir: File? = null,
      env: Map<String, String> = emptyMap(),
      control: ReceiveChannel<ProcessCommand>? = null,
    ): SpawnedProcess {
      val out = Channel<Blob>(Channel.UNLIMITED)
      val err = Channel<Blob>(Channel.UNLIMITED)
      val exit = CompletableDeferred<ExitStatus>()
      val own = Channel<ProcessCommand>(Channel.UNLIMITED)
      val process = try {
        ProcessBuilder(command).directory(workDir).also { it.environment().putAll(env) }.start()
      }
      catch (e: Exception) {
        out.close(); err.close()
        exit.complete(ExitStatus.Failed(e.message ?: e.toString()))
        return SpawnedProcess(out, err, exit, own)
      }
      process.outputStream.close()
      var aborted = false
      fun pump(input: InputStream, to: Channel<Blob>) = scope.launch(Dispatchers.IO) {
        input.use {
          val buf = ByteArray(8192)
          while (true) {
            val n = it.read(buf)
            if (n < 0) break
            to.send(Blob(buf.copyOf(n)))
          }
        }
        to.close()
      }
      val o = pump(process.inputStream, out)
      val e = pump(process.errorStream, err)
      val watcher = scope.launch {
        suspend fun listen(ch: ReceiveChannel<ProcessCommand>) {
          for (c in ch) if (c == ProcessCommand.Terminate) {
            aborted = true
            process.descendants().forEach { it.destroy() }
            process.destroy()
          }
        }
        launch { listen(own) }
        control?.let { launch { listen(it) } }
      }
      scope.launch(Dispatchers.IO) {
        val code = process.waitFor()
        o.join(); e.join()
        watcher.cancel()
        exit.complete(if (aborted) ExitStatus.Aborted else ExitStatus.Exited(code))
      }
      return SpawnedProcess(out, err, exit, own)
    }
  }
}

@Serializable
data class BackendProgressId(val id: String = UUID.randomUUID().toString())

data class BackendProgress(
  val id: BackendProgressId,
  val title: String = "",
  val text: String? = null,
  val fraction: Double? = null,
  val explicitCommand: String? = null,
)

@Serializable
data class ProjectRootId(val root: FileAddress)
