package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/** Clone from the welcome screen: a bare repository in a local folder gives a working copy. */
class CloneTest : LauncherTest() {
  @Test
  fun `clone a bare repository from the welcome screen`() {
    val source = File(repo, "source").apply { mkdirs() }
    val clones = File(repo, "clones").apply { mkdirs() }
    git("-C", source.path, "init", "-q", "-b", "main")
    File(source, "a.txt").writeText("a\n")
    git("-C", source.path, "add", ".")
    git("-C", source.path, "-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-qm", "one")
    git("clone", "-q", "--bare", source.path, File(repo, "origin.git").path)
    runBlocking { launcher.start(clones) }

    run("action git.clone")
    run("welcome")
    val form = run("welcome")
    run("type " + node(form, "Source URL", "input") + " " + File(repo, "origin.git").path)
    run("type " + node(form, "Location", "input") + " " + clones.path)
    val filled = run("welcome")
    val done = run("click " + node(filled, "welcomeItem", "button: Clone"))
    assertTrue(done.contains("workspace: " + File(clones, "origin").path), done)
    assertEquals(git("-C", source.path, "log", "--format=%H %s"), git("-C", File(clones, "origin").path, "log", "--format=%H %s"))
  }
}
