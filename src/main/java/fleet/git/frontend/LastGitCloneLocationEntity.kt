/*
 * Keeps durable rows of remembered clone folders, each with a required location and an optional
 * ship host reference, and lets callers find the row for a given host.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Version
import fleet.kernel.DurableEntityType
import fleet.supervisor.api.ShipHostEntity
import kotlinx.serialization.builtins.serializer

/**
 * The folder the last clone went into, remembered per ship host (null: the local one).
 */
@Version("1")
data class LastGitCloneLocationEntity(override val eid: Int) : Entity {
  val location: String by locationAttr
  val shipHost: ShipHostEntity? by shipHostAttr

  companion object : DurableEntityType<LastGitCloneLocationEntity>(LastGitCloneLocationEntity::class, 1, ::LastGitCloneLocationEntity) {
    val locationAttr = requiredValue("location", String.serializer())
    val shipHostAttr = optionalRef<ShipHostEntity>("shipHost")

    /**
     * Scans all rows and returns the first whose host is equal; a null argument matches rows
     * without a host, and if several rows match, the first one in all() wins.
     */
    fun byShipHost(shipHost: ShipHostEntity?): LastGitCloneLocationEntity? = all().firstOrNull { it.shipHost == shipHost }
  }
}
