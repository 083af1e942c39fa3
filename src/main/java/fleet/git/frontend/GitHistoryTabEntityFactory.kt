/*
 * Creates a GitHistoryTabEntity for the consumer id it is invoked with.
 */
package fleet.git.frontend

object GitHistoryTabEntityFactory : (Int) -> GitHistoryTabEntity {

  override fun invoke(consumerId: Int): GitHistoryTabEntity =
    GitHistoryTabEntity(consumerId)
}
