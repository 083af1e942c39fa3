/*
 * Four singleton objects each hold one logger, so callers log under GitWatcher, GitHeadWatcher,
 * GitInProgressOperations or GitLog.
 */
package fleet.git.frontend

import fleet.util.logging.KLoggers

object GitWatcher {
  val logger = KLoggers.logger()
}

object GitHeadWatcher {
  val logger = KLoggers.logger()
}

object GitInProgressOperations {
  val logger = KLoggers.logger()
}

object GitLog {
  val logger = KLoggers.logger()
}
