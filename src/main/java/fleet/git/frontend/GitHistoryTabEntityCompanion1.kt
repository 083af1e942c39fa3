package fleet.git.frontend

/**
 * Function object that creates a history tab entity for the given consumer id.
 */
object GitHistoryTabEntityCompanion1 : (Int) -> GitHistoryTabEntity {

  override fun invoke(consumerId: Int): GitHistoryTabEntity =
    GitHistoryTabEntity(consumerId)
}
