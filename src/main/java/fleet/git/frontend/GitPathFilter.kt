package fleet.git.frontend

import fleet.api.FileAddress
import kotlinx.serialization.Serializable

/**
 * The part of the work tree whose history the log shows: everything, or one file or folder.
 */
@Serializable
sealed class GitPathFilter {
  /**
   * Null for All, meaning no path restriction.
   */
  abstract val fileAddress: FileAddress?

  /** The path relative to [root] ('/'-separated), empty for All. */
  abstract fun shortName(root: FileAddress): String

  /** The filter for [path] typed relative to [root]; a blank path is All. */
  fun withShortName(root: FileAddress, path: String): GitPathFilter =
    if (path.isBlank()) All else UserPath(root.resolve(path.trim()))

  @Serializable
  data object All : GitPathFilter() {
    override val fileAddress: FileAddress? get() = null

    override fun shortName(root: FileAddress): String = ""
  }

  @Serializable
  data class UserPath(override val fileAddress: FileAddress) : GitPathFilter() {
    /**
     * A path with no segments relative to root (the root itself) shows the full address instead of
     * an empty name.
     */
    override fun shortName(root: FileAddress): String =
      fileAddress.path.relativeSegmentsTo(root.path).joinToString("/").ifEmpty { fileAddress.toString() }
  }
}
