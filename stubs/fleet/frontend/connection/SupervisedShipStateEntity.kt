// Stand-in for the host editor's record of the workspace it was started for (none here).
package fleet.frontend.connection

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType

class ShipParams(val hostId: String, val supervisorKey: String)

class SupervisedShipState(val shipParams: ShipParams)

interface SupervisedShipStateEntity : LegacyEntity {
  var value: SupervisedShipState?

  companion object {
    fun singleOrNull(): SupervisedShipStateEntity? = byEntityType(SupervisedShipStateEntity::class).singleOrNull()
  }
}
