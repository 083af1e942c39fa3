/*
 * Hands a clone command's streams, spawned process and line collector to the shared collectOutput
 * and returns its GitOutput.
 */
package fleet.git.frontend

import fleet.api.SpawnedProcess
import fleet.git.common.GitOutput
import fleet.git.common.collectOutput
import fleet.rpc.core.Blob
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * This takes stderr before filteredStdout but passes filteredStdout first, matching
 * collectOutput's parameter order.
 */
private suspend fun collectCloneOutput(
  command: String,
  stderr: ReceiveChannel<Blob>,
  call: SpawnedProcess,
  collector: suspend (String) -> Unit,
  filteredStdout: ReceiveChannel<out Blob>,
): GitOutput = collectOutput(command, filteredStdout, stderr, call, collector)
