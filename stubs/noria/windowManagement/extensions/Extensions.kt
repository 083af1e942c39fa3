// Stand-in for the host editor's window management: one window manager, fonts measured by char count.
package noria.windowManagement.extensions

import noria.NoriaContext

class FontCollection

class WindowManager {
  internal val fonts = FontCollection()
  companion object { val Default = WindowManager() }
}

val WindowManager.fontCollection: FontCollection get() = fonts

/** There is no UI thread here: every thread may shape text. */
val WindowManager.isDispatchThread: Boolean get() = true

fun windowManager(): WindowManager = WindowManager.Default
fun NoriaContext.windowManager(): WindowManager = WindowManager.Default
