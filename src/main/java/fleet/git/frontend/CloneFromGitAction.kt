/*
 * Clones a git repository into a target directory and then opens it as a workspace, all as one
 * suspending function of the git binary. It first creates the target path; if that fails, the
 * error goes to the location state and nothing else runs. Otherwise it publishes a control channel
 * for the running clone, streams each output line into the progress state and captures a directory
 * name from matching lines. The outcome decides between an error notification and opening the
 * workspace.
 */
package fleet.git.frontend

import fleet.api.ExitStatus
import fleet.api.FileAddress
import fleet.api.ProcessCommand
import fleet.api.RpcResult
import fleet.api.getExitCode
import fleet.common.FsService
import fleet.dock.connectors.LocalWorkspaceParams
import fleet.frontend.auth.AuthHelper
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.openInLocalWorkspace
import fleet.git.common.GitBinary
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.waitForNotNull
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.api.openWorkspace
import kotlinx.coroutines.channels.Channel
import kotlin.jvm.internal.Ref
import noria.StateCell
import noria.model.components.TextInputData

internal class CloneFromGitAction(
  private val fsService: FsService,
  private val fileAddress: FileAddress,
  private val locationFailureState: StateCell<String?>,
  private val controlState: StateCell<Channel<ProcessCommand>?>,
  private val url: String,
  private val progress: StateCell<String>,
  private val child: Ref.ObjectRef<String?>,
  private val shipHost: ShipHostEntity?,
  private val repoDir: FileAddress,
  private val window: WindowEntity,
  private val pluginScope: PluginScope,
  private val sourceState: StateCell<TextInputData>,
  private val locationState: StateCell<TextInputData>,
) : suspend (GitBinary) -> Any {
    override suspend fun invoke(git: GitBinary): Any {
      try {
        return when (val dirResult = fsService.createDirectoryAll(fileAddress.path)) {
          is RpcResult.Failure -> {
            locationFailureState.update { dirResult.toString() }
            Unit
          }
          else -> {
            locationFailureState.update { null }
            val control = Channel<ProcessCommand>()
            controlState.update { control }
            // the clone output reports the created directory name and the current progress line
            val cloneOutput = git.clone(url, fileAddress, AuthHelper(), control) { s ->
              cloneRe.find(s)?.let { res ->
                child.element = res.groupValues[1]
              }
              progress.update { s }
            }
            // Blanks the last progress line once the clone returns, whatever its outcome.
            progress.update { "" }
            val exitStatus = cloneOutput.exitStatus
            when {
              // A zero exit code still counts as failure when no output line matched cloneRe,
              // since no directory name was captured.
              exitStatus.getExitCode() != 0 || child.element == null -> {
                // An aborted status gets a cancel message; any other failure gets a message that
                // includes the clone output.
                when (exitStatus) {
                  is ExitStatus.Aborted -> change {
                    createGitErrorNotification("Clone was canceled")
                  }
                  else -> change {
                    createGitErrorNotification("Clone failed", cloneOutput)
                  }
                }
              }
              else -> {
                if (shipHost == null) {
                  openInLocalWorkspace(listOf(repoDir), window, false, LocalWorkspaceParams.ShipStartReason.VcsClone)
                }
                else {
                  // Suspends until the ship host reports a connection instead of failing when it
                  // has none yet.
                  val shipConnection = waitForNotNull {
                    shipHost.connection
                  }
                  openWorkspace(shipConnection, pluginScope, repoDir, window)
                }
                // clear location and url
                sourceState.update {
                  it.clear()
                }
                locationState.update {
                  it.clear()
                }
                Unit
              }
            }
          }
        }
      } finally {
        // Runs on every exit path, including a failed directory step or a thrown exception, so the
        // control state never keeps a channel from a finished clone.
        controlState.update { null }
      }
    }
}
