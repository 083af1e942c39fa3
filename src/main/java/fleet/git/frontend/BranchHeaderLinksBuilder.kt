/*
 * Builds the branch header text with up to two clickable links, tagged "SELECT" and "PUSH", so a
 * click listener can tell which one was chosen by its tag.
 */
package fleet.git.frontend

import androidx.compose.ui.text.LinkAnnotation
import com.intellij.openapi.util.text.Strings
import fleet.compose.theme.components.ThemedAnnotatedStringBuilder

internal class BranchHeaderLinksBuilder(private val hasRemotes: Boolean, private val commitCount: Long): (ThemedAnnotatedStringBuilder) -> Unit {
  override fun invoke(builder: ThemedAnnotatedStringBuilder) {
    with(builder) {
      if (hasRemotes) {
        link(text = "Select a remote branch", link = LinkAnnotation.Clickable("SELECT"))
        text(" or ")
      }
      // The word is lowercase after the " or " joiner. For example, hasRemotes false with
      // commitCount 0 gives "Push the current branch", while commitCount 1 gives the singular "1
      // commit".
      link(text = "${if (hasRemotes) "push" else "Push"} ${if (commitCount > 0L) "$commitCount ${if (commitCount > 1L) Strings.pluralize("commit") else "commit"}" else "the current branch"}",
           link = LinkAnnotation.Clickable("PUSH"))
      text(" to a new remote branch")
    }
  }
}
