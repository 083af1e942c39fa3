// Stand-in for the host editor's undo records: the type of data an undoable operation records.
package andel.undo

data class UndoOperationType<T>(val id: String, val version: Int)
