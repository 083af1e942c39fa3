// Stand-in for the host editor's topology: the hosts (only this machine here) and the services they serve.
package fleet.common.topology

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.api.HostId
import fleet.api.Os
import fleet.common.FsService
import fleet.common.WatchService
import fleet.kernel.shared
import kotlin.reflect.KClass

interface Host : LegacyEntity {
  var hostId: HostId

  companion object {
    fun lookup(hostId: HostId): Host? = byEntityType(Host::class).firstOrNull { it.hostId == hostId }
  }
}

// A service entity that a host serves.
interface HostServiceEntity : LegacyEntity {
  var servingHost: Host
}

val HostServiceEntity.host: Host get() = servingHost

fun HostServiceEntity.getServingHostId(): HostId = servingHost.hostId

val Host.fs: FsService? get() = service(FsService::class)

fun <T : HostServiceEntity> Host.service(type: KClass<T>): T? = byEntityType(type).firstOrNull { it.servingHost == this }

// Creates the local host with its file and watch services (shared, as the workspace's), once.
fun ChangeScope.ensureLocalHost(): Host = Host.lookup(HostId.local) ?: shared {
  new(Host::class) { hostId = HostId.local }.also { host ->
    new(FsService::class) {
      servingHost = host
      os = Os.current
    }
    new(WatchService::class) {
      servingHost = host
    }
  }
}
