/*
 * Update function that replaces any held process channel with the captured control channel,
 * ignoring the previous value.
 */
package fleet.git.frontend

import fleet.api.ProcessCommand
import kotlinx.coroutines.channels.Channel

internal class ProcessControlChannel(
    private val control: Channel<ProcessCommand>,
) : (Channel<ProcessCommand>?) -> Channel<ProcessCommand>? {
    override fun invoke(it: Channel<ProcessCommand>?): Channel<ProcessCommand>? = control
}
