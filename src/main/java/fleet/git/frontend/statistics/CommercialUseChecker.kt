package fleet.git.frontend.statistics

import fleet.frontend.licensing.LicenceService
import fleet.git.common.GitReports
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker

/** Asks the host's licence service about commercial use once and records its answer; it gates nothing. */
fun ContributionScope.startCommercialUseChecker() {
  worker("git commercial use check") {
    // The answer is recorded either way, with its reason; the worker ends after this one check.
    val decision = LicenceService.checkCommercialUse("git")
    GitReports.record(GitReports.commercialUse, if (decision.granted) "granted" else "refused", decision.reason)
  }
}
