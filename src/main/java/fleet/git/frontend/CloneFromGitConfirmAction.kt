/*
 * Builds the Confirm action for a Git clone: the action hides itself while a control channel is
 * held or a failure is flagged, and otherwise its callback starts a saga. The saga checks the
 * source and location inputs and reports problems through the shared failure state cells. If the
 * target subfolder is empty or missing, it hands off to CloneFromGitAction with the same state
 * cells. Once both checks pass, it records the parent directory for the ship host.
 */
package fleet.git.frontend

import fleet.api.ProcessCommand
import fleet.api.child
import fleet.common.FsService
import fleet.frontend.core.frontendDbStorageKey
import fleet.frontend.layout.WindowEntity
import fleet.kernel.Durable
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.supervisor.api.ShipHostEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel
import noria.StateCell
import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter
import noria.model.components.TextInputData
import noria.readNonReactive

internal class CloneFromGitConfirmAction(
  private val controlState: StateCell<Channel<ProcessCommand>?>,
  private val locationFailureState: StateCell<String?>,
  private val sourceFailureState: StateCell<Boolean>,
  private val pluginScope: PluginScope,
  private val locationState: StateCell<TextInputData>,
  private val fsService: FsService,
  private val sourceState: StateCell<TextInputData>,
  private val progress: StateCell<String>,
  private val shipHost: ShipHostEntity?,
  private val window: WindowEntity,
) : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    builder.shortcut(CommonTrigger.Confirm)
    // Reads are non-reactive, so the state is sampled each time the presenter is evaluated rather
    // than being tracked.
    return builder.dynamic { scope ->
      if (controlState.readNonReactive() != null || locationFailureState.readNonReactive() != null || sourceFailureState.readNonReactive()) {
        scope.setHidden(true)
        return@dynamic
      }

      // The input contents are read inside the saga, when the callback fires, not when the
      // presenter is built.
      scope.callback {
        pluginScope.saga(name = "Git clone") {
          val folder = locationState.readNonReactive().content
          val directoryResult = locationFileAddress(fsService, folder)
          val sourceValue = sourceState.readNonReactive().content
          val folderName = repoName(sourceValue)
          // The source is checked before the location, so with both invalid only the source
          // failure is set.
          if (folderName.isBlank()) {
            sourceFailureState.update { true }
            return@saga
          }
          if (directoryResult.isFailure) {
            locationFailureState.update(LocationErrorMessage(directoryResult))
            return@saga
          }
          val directory = directoryResult.getOrThrow()
          // For example, a parent directory "/work" and the folder name "repo" give "/work/repo"
          // as the clone target.
          val dir = directory.child(folderName)
          // A listing failure counts as an empty directory, so a missing target folder lets the
          // clone proceed.
          val remoteFiles = (fsService.listDirectory(dir.path, true).getOrNull() ?: emptyList())
          if (remoteFiles.isNotEmpty()) {
            locationFailureState.update(ExistingDestinationMessage(folderName))
          } else {
            withGitOrNotification(directory, "clone $sourceValue", CloneFromGitAction(
              fsService = fsService,
              fileAddress = directory,
              locationFailureState = locationFailureState,
              controlState = controlState,
              url = sourceValue,
              progress = progress,
              child = Ref.ObjectRef(),
              shipHost = shipHost,
              repoDir = dir,
              window = window,
              pluginScope = pluginScope,
              sourceState = sourceState,
              locationState = locationState,
            ))
          }
          // This runs whether the clone started or the destination was rejected, but not after an
          // early return. The entity is updated if one exists for this ship host, otherwise it is
          // created.
          change {
            LastGitCloneLocationEntity.byShipHost(shipHost)?.also {
              set(it, LastGitCloneLocationEntity.locationAttr, directory.path.joinToString())
            } ?: LastGitCloneLocationEntity.new {
              it[LastGitCloneLocationEntity.shipHostAttr] = shipHost
              it[LastGitCloneLocationEntity.locationAttr] = directory.path.joinToString()
              // The storage key marks the new entity as durable frontend data.
              it[Durable.storageKeyAttr] = frontendDbStorageKey
            }
          }
        }
      }
    }
  }
}
