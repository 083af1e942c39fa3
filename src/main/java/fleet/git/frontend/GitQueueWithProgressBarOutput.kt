/*
 * Binds a block to a progress id and control channel, yielding a coroutine-scope lambda that calls
 * the block when run.
 */
package fleet.git.frontend

import fleet.api.BackendProgressId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

fun withProgressBarOutput(block: suspend (BackendProgressId, Channel<Any?>) -> Any?, progressId: BackendProgressId, control: Channel<Any?>): suspend CoroutineScope.() -> Any? = {
  block(progressId, control)
}
