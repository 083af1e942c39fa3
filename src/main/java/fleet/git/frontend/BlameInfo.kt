/*
 * Mutable holder for one blame's author name, email, seconds timestamp and summary.
 */
package fleet.git.frontend

internal class BlameInfo(
  var name: String? = null,
  var email: String? = null,
  var timestampSec: Long? = null,
  var summary: String? = null,
)
