// Stand-in for the host editor's language detection: a media type guessed from the file name.
package fleet.common.language

import fleet.api.FileAddress
import fleet.api.name

private val byExtension = mapOf(
  "kt" to "text/x-kotlin", "kts" to "text/x-kotlin", "java" to "text/x-java", "md" to "text/markdown",
  "txt" to "text/plain", "json" to "application/json", "xml" to "application/xml", "py" to "text/x-python",
  "js" to "text/javascript", "ts" to "text/typescript", "html" to "text/html", "css" to "text/css",
  "yml" to "application/yaml", "yaml" to "application/yaml", "sh" to "text/x-shellscript",
)

// Candidate media types, most likely first (empty when unknown).
fun detectMediaType(address: FileAddress): List<String> =
  listOfNotNull(byExtension[address.name.substringAfterLast('.', "").lowercase()])
