// Stand-in for the host editor's channel utilities.
package fleet.util.channels

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/** Both ends of a new channel. */
fun <T> channels(capacity: Int = Channel.UNLIMITED): Pair<SendChannel<T>, ReceiveChannel<T>> {
  val channel = Channel<T>(capacity)
  return channel to channel
}
