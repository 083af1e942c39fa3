// Stand-in for the host editor's derived cells: a cell whose value is computed when read.
package fleet.compose.runtime

import noria.Cell
import noria.NoriaContext
import noria.UiScope

/** Cell computing [f] each time it is read. */
fun <T> NoriaContext.rememberCell(f: NoriaContext.() -> T): Cell<T> = object : Cell<T> {
  override val value: T get() = UiScope.f()
}

/** Renders [content] with the cell's current value. */
fun <T> NoriaContext.CellConsumer(cell: Cell<T>, content: NoriaContext.(T) -> Unit) = UiScope.content(cell.value)
