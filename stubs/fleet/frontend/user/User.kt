// Stand-in for the host editor's user session: one local user, who owns the workspace.
package fleet.frontend.user

class User(val name: String)

private val localUser = User(System.getProperty("user.name") ?: "user")

fun currentUser(): User = localUser

/** Whether [user] hosts the workspace; the only user here is the host. */
fun isHost(user: User): Boolean = user === localUser
