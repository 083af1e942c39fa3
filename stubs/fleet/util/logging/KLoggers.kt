// Stand-in for the host editor's logging: lines on standard error, level from -Dfleet.log (default warn).
package fleet.util.logging

import kotlin.reflect.KClass

class KLogger(val name: String) {
  private val level = levels.indexOf(System.getProperty("fleet.log", "warn").lowercase()).let { if (it < 0) 3 else it }

  private fun enabled(l: Int) = l >= level
  private fun log(l: Int, e: Throwable?, msg: () -> Any?) {
    if (!enabled(l)) return
    System.err.println("[${levels[l]}] $name: ${msg()}")
    e?.printStackTrace()
  }

  val isErrorEnabled get() = enabled(4)

  fun trace(msg: () -> Any?) = log(0, null, msg)
  fun debug(msg: () -> Any?) = log(1, null, msg)
  fun info(msg: () -> Any?) = log(2, null, msg)
  fun warn(msg: () -> Any?) = log(3, null, msg)
  fun error(msg: () -> Any?) = log(4, null, msg)
  fun trace(msg: String) = log(0, null) { msg }
  fun debug(msg: String) = log(1, null) { msg }
  fun info(msg: String) = log(2, null) { msg }
  fun warn(msg: String) = log(3, null) { msg }
  fun error(msg: String) = log(4, null) { msg }
  fun warn(e: Throwable, msg: () -> Any? = { e.message }) = log(3, e, msg)
  fun error(e: Throwable, msg: () -> Any? = { e.message }) = log(4, e, msg)
  fun warn(e: Throwable, msg: String) = log(3, e) { msg }
  fun error(e: Throwable, msg: String) = log(4, e) { msg }

  private companion object {
    val levels = listOf("trace", "debug", "info", "warn", "error")
  }
}

object KLoggers {
  fun logger(name: String): KLogger = KLogger(name)
  fun logger(kClass: KClass<*>): KLogger = KLogger(kClass.qualifiedName ?: kClass.java.name)
  /** Named after the file or class whose code calls it. */
  fun logger(): KLogger = KLogger(Throwable().stackTrace.getOrNull(1)?.className?.removeSuffix("Kt") ?: "log")
  /** `KLoggers.logger {}`: named after the enclosing class of the lambda. */
  fun logger(owner: () -> Unit): KLogger = KLogger(owner.javaClass.name.substringBefore('$').removeSuffix("Kt"))
}
