// Stand-in for the host editor's clipboard: keeps the copied text in memory.
package fleet.frontend.clipboard

object Clipboard {
  @Volatile var text: String? = null
}

/**
 * The windowManager argument is ignored here, and the text never reaches the system clipboard,
 * which putToClipboard writes to in the host.
 */
fun putToClipboard(windowManager: Any?, text: String) {
  Clipboard.text = text
}
