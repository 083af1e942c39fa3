// Stand-in for the host editor's editing model: documents and editors that take edits, carets, components.
package andel.editor

import andel.operation.Operation
import andel.text.Text
import andel.text.TextRange

// A caret at [offset] with a selection [selectionStart, selectionEnd).
data class CaretPosition(val offset: Long, val selectionStart: Long = offset, val selectionEnd: Long = offset)

interface MutableDocument {
  val text: Text

  fun edit(operation: Operation)
}

interface MutableEditor {
  val document: MutableDocument

  var carets: List<CaretPosition>
}

fun MutableDocument.replaceRange(range: TextRange, replacement: String) {
  edit(text.replaceOperation(range.start, range.end, replacement))
}

fun MutableDocument.replaceAll(replacement: String) {
  replaceRange(TextRange(0, text.charsCount()), replacement)
}

@JvmName("substringOf")
fun Text.substring(range: TextRange): String = substring(range.start, range.end)

fun substring(text: Text, range: TextRange): String = text.substring(range.start, range.end)

// Something kept with a document that follows its edits (markup, blame, ...).
interface DocumentComponent {
  fun edit(before: Text, after: Text, edit: Operation)
}

interface DocumentComponentKey<T : DocumentComponent>

enum class EditorCommandType { EDIT, TYPING, UNDO, REDO, NAVIGATION }

// Commands with the same group key are undone together.
fun defaultGroupKey(type: EditorCommandType): Any = type

// A plain editor value (e.g. a text input's content) outside the database.
data class Editor(val text: Text, val carets: List<CaretPosition> = listOf(CaretPosition(text.charsCount()))) {
  companion object {
    fun of(s: String): Editor = Editor(Text.makeText(s))
  }
}

// Runs [f] on a copy of [editor] and returns the edited value.
fun mutate(editor: Editor, f: (MutableEditor) -> Unit): Editor {
  var curText = editor.text
  var curCarets = editor.carets
  val doc = object : MutableDocument {
    override val text: Text get() = curText

    override fun edit(operation: Operation) {
      curText = curText.edit(operation)
      curCarets = curCarets.map { CaretPosition(operation.transformOffset(it.offset, stickToRight = true)) }
    }
  }
  f(object : MutableEditor {
    override val document: MutableDocument get() = doc
    override var carets: List<CaretPosition>
      get() = curCarets
      set(v) { curCarets = v }
  })
  return Editor(curText, curCarets)
}
