// Stand-in for the host editor's 2D graphics library native handles: closing does nothing.
package org.jetbrains.skia.impl

abstract class Managed : AutoCloseable {
  var isClosed: Boolean = false
    private set
  override fun close() { isClosed = true }
}

inline fun <T : Managed, R> T.use(block: (T) -> R): R {
  try { return block(this) } finally { close() }
}
