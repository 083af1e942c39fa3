/*
 * Supplies null as the starting control channel, meaning no clone process is running.
 */
package fleet.git.frontend

import fleet.api.ProcessCommand

import kotlinx.coroutines.channels.Channel

internal object InitialControlState : () -> Channel<ProcessCommand>? {
  override fun invoke(): Channel<ProcessCommand>? {
    return null
  }
}
