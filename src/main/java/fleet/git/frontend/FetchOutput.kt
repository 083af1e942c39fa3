/*
 * Hands a fetch command's streams, spawned process and line collector to the shared collectOutput
 * and returns its GitOutput.
 */
package fleet.git.frontend

import fleet.api.SpawnedProcess
import fleet.git.common.GitOutput
import fleet.git.common.collectOutput
import fleet.rpc.core.Blob
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * The argument order is swapped on forwarding: stderr comes second here, while collectOutput
 * receives filteredStdout second.
 */
private suspend fun collectFetchOutput(
  command: String,
  stderr: ReceiveChannel<Blob>,
  call: SpawnedProcess,
  collector: suspend (String) -> Unit,
  filteredStdout: ReceiveChannel<out Blob>,
): GitOutput = collectOutput(command, filteredStdout, stderr, call, collector)
