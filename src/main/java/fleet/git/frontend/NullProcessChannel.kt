/*
 * Update function that drops any held process control channel, yielding null regardless of input.
 */
package fleet.git.frontend

import fleet.api.ProcessCommand
import kotlinx.coroutines.channels.Channel

internal object NullProcessChannel : (Channel<ProcessCommand>?) -> Channel<ProcessCommand>? {
    override fun invoke(it: Channel<ProcessCommand>?): Channel<ProcessCommand>? = null
}
