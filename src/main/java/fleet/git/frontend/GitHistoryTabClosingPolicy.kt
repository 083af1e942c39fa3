/*
 * Sets how a Git history tab may be closed: button and shortcut closing follow closable(location),
 * and automatic closing is always refused.
 */
package fleet.git.frontend

import fleet.frontend.navigation.ViewClosingPolicyBuilder

internal class GitHistoryTabClosingPolicy(private val location: GitHistoryTabLocation) : (ViewClosingPolicyBuilder) -> Unit {
  override fun invoke(closingPolicy: ViewClosingPolicyBuilder) {
    closingPolicy.allowClosingByButton = closable(location)
    closingPolicy.allowClosingByShortcut = closable(location)
    closingPolicy.canBeAutomaticallyClosed {
      false
    }
  }
}
