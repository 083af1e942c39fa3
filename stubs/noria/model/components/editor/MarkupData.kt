// Stand-in for the host editor's markup model: data attached to text ranges of an editor.
package noria.model.components.editor

/** Data attached to a range of editor text (highlighting, diff marks, ...). */
interface MarkupData
