// Stand-in for the host editor's flow utilities: batches of what has arrived.
package fleet.util.async

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.produceIn

/** Emits [transform] of each batch of elements that arrived while the previous batch was handled. */
fun <T, R> Flow<T>.chunked(transform: (List<T>) -> R): Flow<R> = channelFlow {
  val input = this@chunked.buffer(Channel.UNLIMITED).produceIn(this)
  for (first in input) {
    val batch = mutableListOf(first)
    while (true) batch += input.tryReceive().getOrNull() ?: break
    send(transform(batch))
  }
}
