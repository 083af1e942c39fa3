/*
 * Tests cloning from the welcome screen. A source repository with one commit is copied bare into
 * origin.git, and that path is typed into the clone form with a destination folder. A successful
 * clone opens the new working copy as the workspace and has the same log as the source. Refused
 * inputs show either as an inline form error or as an error notification, and neither leaves a
 * folder behind.
 */
package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/** Clone from the welcome screen: a bare repository in a local folder gives a working copy; bad inputs are refused. */
class CloneTest : LauncherTest() {
  @Test
  fun `clone a bare repository from the welcome screen`() {
    val source = File(repo, "source").apply { mkdirs() }
    val clones = File(repo, "clones").apply { mkdirs() }
    git("-C", source.path, "init", "-q", "-b", "main")
    File(source, "a.txt").writeText("a\n")
    git("-C", source.path, "add", ".")
    git("-C", source.path, "-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-qm", "one")
    // The form clones this bare copy. Git strips the .git suffix from its folder name, so the
    // checkout lands in clones/origin.
    git("clone", "-q", "--bare", source.path, File(repo, "origin.git").path)
    runBlocking { launcher.start(clones) }

    val form = form()
    run("type " + node(form, "Source URL", "input") + " " + File(repo, "origin.git").path)
    run("type " + node(form, "Location", "input") + " " + clones.path)
    val filled = run("welcome")
    val done = run("click " + node(filled, "welcomeItem", "button: Clone"))
    assertTrue(done.contains("workspace: " + File(clones, "origin").path), done)
    // Equal hash-and-subject logs show that the clone holds the source's history unchanged.
    assertEquals(git("-C", source.path, "log", "--format=%H %s"), git("-C", File(clones, "origin").path, "log", "--format=%H %s"))
    // The clone form opened again offers the last clone's parent folder.
    val again = form()
    assertTrue(again.contains("input: " + clones.path), again)
  }

  // Opens the clone form of the welcome screen (its state loads on the first print).
  private fun form(): String {
    run("action git.clone")
    run("welcome")
    return run("welcome")
  }

  @Test
  fun `an empty URL, a folder in the way and a URL git cannot read are refused`() {
    val clones = File(repo, "clones").apply { mkdirs() }
    // A non-empty clones/origin sits where the clone of origin.git would go, so git refuses the
    // clone.
    File(clones, "origin").mkdirs()
    File(clones, "origin/f.txt").writeText("f\n")
    git("init", "-q", "--bare", File(repo, "origin.git").path)
    runBlocking { launcher.start(clones) }

    val form = form()
    // With no URL typed, the Clone button starts out disabled.
    assertTrue(form.contains("button: Clone (disabled)"), form)
    run("type " + node(form, "Source URL", "input") + " " + File(repo, "origin.git").path)
    run("type " + node(form, "Location", "input") + " " + clones.path)
    val inTheWay = run("click " + node(run("welcome"), "welcomeItem", "button: Clone"))
    // This error is shown inside the welcome form, so it is read from a fresh print.
    assertTrue(run("welcome").contains("error: Destination path 'origin' already exists and is not an empty directory"), inTheWay)

    // missing.git does not exist, so git fails. The failure goes to a notification, and no missing
    // folder may remain.
    run("type " + node(form, "Source URL", "input") + " " + File(repo, "missing.git").path)
    run("type " + node(form, "Location", "input") + " " + repo.path)
    val failed = run("click " + node(run("welcome"), "welcomeItem", "button: Clone"))
    assertTrue(failed.contains("notification: [Error] Clone failed"), failed)
    assertFalse(File(repo, "missing").exists())
  }
}
