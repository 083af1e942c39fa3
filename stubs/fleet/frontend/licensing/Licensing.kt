// Stand-in for the host editor's licence service: it holds no licence, so every check is refused.
package fleet.frontend.licensing

/** The answer of a licence check; [granted] is never true here. */
data class LicenceDecision(val product: String, val granted: Boolean, val reason: String)

object LicenceService {
  /** Whether [product] may be used commercially: always refused, whatever key, setting or date. */
  suspend fun checkCommercialUse(product: String): LicenceDecision =
    LicenceDecision(product, granted = false, reason = "no licence is available to this editor")
}
