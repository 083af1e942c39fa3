/*
 * Pairs an AmendDiffPair with the repository found for its address, or yields null when
 * getRepository finds none.
 */
package fleet.git.frontend

internal object AmendDiffPairRepositoryLookup : (AmendDiffPair) -> Pair<AmendDiffPair, RepositoryEntity>? {
  @Suppress("RedundantNullableReturnType")
  override fun invoke(pair: AmendDiffPair): Pair<AmendDiffPair, RepositoryEntity>? {
    return getRepository(pair.address)?.let { pair to it }
  }
}
