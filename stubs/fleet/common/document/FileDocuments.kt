// Stand-in for the host editor's file-backed documents: opening a file as a document, saving it, following disk changes.
package fleet.common.document

import andel.operation.Operation
import andel.text.LineEnding
import andel.text.Text
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.api.workspace.DocumentLocation
import fleet.frontend.document.DbDocument
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes
import java.util.concurrent.atomic.AtomicBoolean

// The document of the file at [address] (one per file), read from disk the first time; null when there is no such file.
suspend fun openFileDocument(address: FileAddress): DocumentEntity? {
  lookupOne(DocumentFileEntity::fileAddress, address)?.let { return it.document }
  val path = address.toNioPath()
  if (!Files.isRegularFile(path)) return null
  val stamp = diskStamp(path) ?: return null
  val content = Files.readAllBytes(path).decodeToString()
  val canonical = runCatching { path.toRealPath() }.getOrDefault(path)
  val document = change {
    lookupOne(DocumentFileEntity::fileAddress, address)?.document ?: run {
      val text = Text.makeText(content)
      val doc = new(DocumentEntity::class) {
        this.text = text
        writable = Files.isWritable(path)
        documentLocation = DocumentLocation(address)
      }
      new(DocumentFileEntity::class) {
        this.document = doc
        fileAddress = address
        canonicalAddress = FileAddress(address.hostId, ProtocolPath.of(canonical))
        savedText = text
        lineEnding = guessOriginalLineEnding(content)
        diskStamp = stamp
      }
      doc
    }
  }
  DocumentFiles.startSync()
  return document
}

// Writes the document's text to its file (with the file's line separators).
suspend fun saveDocumentFile(documentFile: DocumentFileEntity): Boolean {
  if (!documentFile.exists()) return false
  val text = documentFile.document.text
  val separator = documentFile.lineEnding.separator
  val content = if (documentFile.lineEnding == LineEnding.LF) text.toString() else text.toString().replace("\n", separator)
  val path = documentFile.fileAddress.toNioPath()
  Files.createDirectories(path.toAbsolutePath().parent)
  Files.write(path, content.toByteArray())
  val stamp = diskStamp(path) ?: ""
  change {
    if (documentFile.exists()) {
      documentFile.savedText = text
      documentFile.diskStamp = stamp
    }
  }
  return true
}

internal fun diskStamp(path: Path): String? = runCatching {
  val a = Files.readAttributes(path, BasicFileAttributes::class.java)
  "${a.size()}:${a.lastModifiedTime().toInstant()}:${a.fileKey()}"
}.getOrNull()

// The edit that turns [old] into [new] (one replace of the part between common prefix and suffix).
fun minimalOperation(old: String, new: String): Operation {
  var prefix = 0
  val max = minOf(old.length, new.length)
  while (prefix < max && old[prefix] == new[prefix]) prefix++
  var suffix = 0
  while (suffix < max - prefix && old[old.length - 1 - suffix] == new[new.length - 1 - suffix]) suffix++
  return Operation.replace(old.length.toLong(), prefix.toLong(), old.substring(prefix, old.length - suffix), new.substring(prefix, new.length - suffix))
}

// Follows the files of open documents: a changed file is read again into a document without unsaved
// edits; a dirty document is saved when auto-save is on.
internal object DocumentFiles {
  private val started = AtomicBoolean()
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  fun startSync() {
    if (!started.compareAndSet(false, true)) return
    scope.launch {
      while (true) {
        delay(300)
        runCatching { syncAll() }
      }
    }
  }

  private suspend fun syncAll() {
    for (file in byEntityType(DocumentFileEntity::class)) {
      val path = file.fileAddress.toNioPath()
      val stamp = diskStamp(path) ?: continue
      if (stamp == file.diskStamp) {
        if (file.isDirty() && file.document.isAutoSaveEnabled()) saveDocumentFile(file)
        continue
      }
      val content = Files.readAllBytes(path).decodeToString()
      val text = Text.makeText(content)
      change {
        if (!file.exists()) return@change
        val document = file.document
        if (document.text == file.savedText && document.text != text) {
          DbDocument(this, document).edit(minimalOperation(document.text.toString(), text.toString()))
        }
        file.savedText = text
        file.diskStamp = stamp
        file.lineEnding = guessOriginalLineEnding(content)
      }
    }
  }
}
