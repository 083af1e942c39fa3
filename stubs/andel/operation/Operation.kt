// Stand-in for the host editor's text edit: a walk over the old text that keeps or replaces its pieces.
package andel.operation

sealed class Op {
  // Keeps [len] chars.
  data class Retain(val len: Long) : Op()

  // Replaces the chars [delete] (at this place) with [insert].
  data class Replace(val delete: String, val insert: String) : Op()
}

class Operation(val ops: List<Op>) {
  val isIdentity: Boolean get() = ops.all { it is Op.Retain || (it is Op.Replace && it.delete == it.insert) }

  fun apply(text: String): String {
    val sb = StringBuilder()
    var pos = 0
    for (op in ops) when (op) {
      is Op.Retain -> {
        sb.append(text, pos, pos + op.len.toInt()); pos += op.len.toInt()
      }
      is Op.Replace -> {
        sb.append(op.insert); pos += op.delete.length
      }
    }
    sb.append(text, pos, text.length)
    return sb.toString()
  }

  // The operation that undoes this one.
  fun invert(): Operation = Operation(ops.map { if (it is Op.Replace) Op.Replace(it.insert, it.delete) else it })

  // Where an offset of the old text lands in the new text.
  fun transformOffset(offset: Long, stickToRight: Boolean = false): Long {
    var oldPos = 0L
    var shift = 0L
    for (op in ops) {
      when (op) {
        is Op.Retain -> {
          if (offset < oldPos + op.len) return offset + shift
          oldPos += op.len
        }
        is Op.Replace -> {
          val del = op.delete.length
          val ins = op.insert.length
          if (offset < oldPos + del || (offset == oldPos && del == 0 && !stickToRight)) {
            return if (offset == oldPos && !stickToRight) oldPos + shift else oldPos + shift + ins
          }
          oldPos += del
          shift += ins - del
        }
      }
    }
    return offset + shift
  }

  override fun toString(): String = "Operation($ops)"

  companion object {
    // Replaces [from, to) of [old] with [new] in a text of [length] chars.
    fun replace(length: Long, from: Long, oldPart: String, newPart: String): Operation {
      val ops = ArrayList<Op>()
      if (from > 0) ops.add(Op.Retain(from))
      ops.add(Op.Replace(oldPart, newPart))
      val rest = length - from - oldPart.length
      if (rest > 0) ops.add(Op.Retain(rest))
      return Operation(ops)
    }
  }
}
