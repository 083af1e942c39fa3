/*
 * Immutable record of one blame range: the lines it covers, plus the commit, author and time
 * behind them, with display strings computed lazily on first use.
 */
package fleet.git.frontend

import fleet.git.protocol.Oid
import fleet.util.formatTimestamp
import fleet.util.utcSeconds
import java.util.StringTokenizer

data class BlameChunk(val startLine: Long,
                      val lineCount: Long,
                      val name: String,
                      val email: String,
                      val commit: Oid,
                      val summary: String,
                      val timestampSec: Long) {
    /**
     * The full and short forms differ only in the boolean passed to formatTimestamp, and both read
     * timestampSec as UTC seconds.
     */
    val timestamp: String by lazy() {
        formatTimestamp(utcSeconds(timestampSec), false)
    }
    val shortTimestamp: String by lazy() {
        formatTimestamp(utcSeconds(timestampSec), true)
    }

    // last whitespace-separated token of the name, or the whole name
    val shortName: String by lazy() {
        // For name "a b c" this gives "c"; a blank name has no tokens, so the name itself is
        // returned.
        StringTokenizer(name).iterator().asSequence().lastOrNull() as? String ?: name
    }
}
