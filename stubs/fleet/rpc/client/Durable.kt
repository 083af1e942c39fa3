// Stand-in for the host editor's RPC client: durable calls just run their block (no connection to lose here).
package fleet.rpc.client

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Runs [body]; the host would restart it after a lost connection. */
suspend fun <T> durable(body: suspend CoroutineScope.() -> T): T = coroutineScope { body() }
