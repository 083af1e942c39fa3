// Stand-in for the host editor's component models: text input content and tree selection state.
package noria.model.components

import andel.editor.Editor

/** Content of a text input; [editor] holds its text and caret. */
data class TextInputData(val editor: Editor) {
  constructor(content: String) : this(Editor.of(content))
  val content: String get() = editor.text.toString()

  /** The same input, emptied. */
  fun clear(): TextInputData = TextInputData("")
}

/** Path of keys from the tree root to an item. */
data class TreePath(val keys: List<Any?>) {
  val last: Any? get() = keys.lastOrNull()
  fun child(key: Any?) = TreePath(keys + key)
  override fun toString() = keys.joinToString("/")
}

/** Expanded (and explicitly collapsed) items and selection of a tree view. */
data class TreeState<out T>(
  val expanded: Set<TreePath> = emptySet(),
  val selection: Set<TreePath> = emptySet(),
  val cursor: TreePath? = null,
  val collapsed: Set<TreePath> = emptySet(),
)
