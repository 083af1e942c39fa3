// Stand-in for the host editor's RPC byte chunk: a piece of a process's output.
package fleet.rpc.core

class Blob(val bytes: ByteArray) {
  fun decodeToString(): String = bytes.decodeToString()

  override fun toString(): String = decodeToString()
}
