// Stand-in for the host editor's file addresses and file API: paths on this machine's disk.
package fleet.api

import fleet.common.FsService
import kotlinx.serialization.Serializable
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

@Serializable
data class HostId(val id: String) {
  override fun toString(): String = id

  companion object {
    val local: HostId = HostId("local")
  }
}

enum class Os { Linux, Windows, Macos, Imaginary;
  companion object {
    val current: Os
      get() = System.getProperty("os.name").lowercase().let {
        when {
          it.contains("win") -> Windows
          it.contains("mac") -> Macos
          else -> Linux
        }
      }
  }
}

// A file system root, e.g. "/" or "C:\".
@Serializable
data class Root(val path: String)

interface AbsolutePath {
  fun resolveChild(relative: String): ProtocolPath

  fun joinToString(): String
}

// An absolute path: a root and the names below it.
@Serializable
data class ProtocolPath(val root: Root, val segments: List<String>) : AbsolutePath {
  val name: String get() = segments.lastOrNull() ?: root.path

  fun parent(): ProtocolPath? = if (segments.isEmpty()) null else ProtocolPath(root, segments.dropLast(1))

  // Resolves a relative path ("a/b", "../c"); an absolute one replaces this path.
  override fun resolveChild(relative: String): ProtocolPath {
    if (File(relative).isAbsolute) return of(relative)
    val out = segments.toMutableList()
    relative.split('/', '\\').forEach {
      when (it) {
        "", "." -> {}
        ".." -> if (out.isNotEmpty()) out.removeAt(out.size - 1)
        else -> out.add(it)
      }
    }
    return ProtocolPath(root, out)
  }

  // Names of this path below [base]; empty when it is not under [base].
  fun relativeSegmentsTo(base: ProtocolPath): List<String> =
    if (root == base.root && segments.size >= base.segments.size && segments.subList(0, base.segments.size) == base.segments)
      segments.drop(base.segments.size)
    else emptyList()

  override fun joinToString(): String = root.path + segments.joinToString(File.separator)

  fun toNioPath(): Path = Paths.get(joinToString())

  override fun toString(): String = joinToString()

  companion object {
    fun of(path: String): ProtocolPath {
      val p = Paths.get(path).toAbsolutePath().normalize()
      return ProtocolPath(Root(p.root.toString()), p.map { it.toString() })
    }

    fun of(path: Path): ProtocolPath = of(path.toString())
  }
}

// A path on a host; here every host is this machine.
@Serializable
data class FileAddress(val hostId: HostId, val path: ProtocolPath) {
  fun resolve(relative: String): FileAddress = FileAddress(hostId, path.resolveChild(relative))

  fun toNioPath(): Path = path.toNioPath()

  override fun toString(): String = path.joinToString()

  companion object {
    fun local(path: String): FileAddress = FileAddress(HostId.local, ProtocolPath.of(path))

    // Orders addresses by host, then path name by name with [names].
    fun comparator(names: Comparator<String>): Comparator<FileAddress> = Comparator { a, b ->
      a.hostId.id.compareTo(b.hostId.id).takeIf { it != 0 } ?: run {
        val x = a.path.segments
        val y = b.path.segments
        for (i in 0 until minOf(x.size, y.size)) {
          val c = names.compare(x[i], y[i])
          if (c != 0) return@run c
        }
        x.size - y.size
      }
    }
  }
}

val FileAddress.name: String get() = path.name

@JvmName("nameOf")
fun FileAddress.getName(): String = path.name

val FileAddress.parent: FileAddress? get() = path.parent()?.let { FileAddress(hostId, it) }

fun FileAddress.parent(): FileAddress? = parent

@JvmName("parentOf")
fun parent(address: FileAddress): FileAddress? = address.parent

fun FileAddress.child(name: String): FileAddress = FileAddress(hostId, path.resolveChild(name))

fun resolveChild(address: FileAddress, relative: String): FileAddress = address.resolve(relative)

@Serializable
data class IOError(val message: String?, val kind: String = "IO")

fun message(error: IOError): String? = error.message

sealed class RpcResult<out T, out E> {
  data class Success<T>(val value: T) : RpcResult<T, Nothing>()
  data class Failure<E>(val error: E) : RpcResult<Nothing, E>()

  fun getOrNull(): T? = (this as? Success<T>)?.value
}

internal inline fun <T> ioResult(block: () -> T): RpcResult<T, IOError> =
  try {
    RpcResult.Success(block())
  }
  catch (e: Exception) {
    RpcResult.Failure(IOError(e.message ?: e.toString(), e.javaClass.simpleName))
  }

class FileAttributes(val isDirectory: Boolean, val isFile: Boolean, val size: Long, val modified: Long)

suspend fun FsService.readFile(path: ProtocolPath): RpcResult<ByteArray, IOError> = ioResult { Files.readAllBytes(path.toNioPath()) }

suspend fun FsService.exists(path: ProtocolPath): Boolean = Files.exists(path.toNioPath())

suspend fun FsService.exists(address: FileAddress): Boolean = exists(address.path)

suspend fun FsService.fileAttributesOrNull(path: ProtocolPath): FileAttributes? {
  val f = path.toNioPath().toFile()
  return if (f.exists()) FileAttributes(f.isDirectory, f.isFile, f.length(), f.lastModified()) else null
}
