/*
 * Checks push, pull and fetch from the header popup, the workspace-wide actions and the changes
 * tab's sync panel, with git's own view of the refs as the judge. makeRepository gives one work
 * tree with a bare origin and a second clone, other, through which pushFromOther supplies commits
 * to pull. makeTwoRepositories gives two work trees that are each one commit ahead. The launcher
 * starts only after that. The ahead and behind counts, printed as ↑n ↓m, are awaited through
 * awaitText before anything is clicked, since they follow git with a lag.
 */
package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.fail
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/**
 * Push, pull, fetch and the changes tab's sync panel, on a repository whose `origin` is a bare
 * repository in a local folder; a second clone of it ("other") pushes the commits to pull.
 */
class SyncTest : LauncherTest() {
  /**
   * A second temporary folder keeps the bare remotes and the other clone outside the folder the
   * launcher opens.
   */
  @TempDir
  lateinit var remotes: File
  private val origin get() = File(remotes, "origin.git")
  private val other get() = File(remotes, "other")

  // main pushed to origin, a local branch "feature" and a branch "remote-only" only on origin.
  private fun makeRepository() {
    // --bare with -b main makes main origin's HEAD, so the clone below checks out main.
    git("init", "-q", "--bare", "-b", "main", origin.path)
    git("init", "-q", "-b", "main")
    git("config", "user.name", "T")
    git("config", "user.email", "t@example.com")
    commit("one")
    git("remote", "add", "origin", origin.path)
    // -u sets origin/main as main's upstream. feature, made afterwards, has no upstream.
    git("push", "-q", "-u", "origin", "main")
    // The same commit is pushed under a second name, so remote-only exists only on origin.
    git("push", "-q", "origin", "main:remote-only")
    git("branch", "feature")
    // The clone is made after both pushes, so it already has remote-only to check out.
    git("clone", "-q", origin.path, other.path)
  }

  private fun commit(message: String, dir: File = repo) =
    git("-C", dir.path, "-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-q", "--allow-empty", "-m", message)

  // A commit pushed to origin's [branch] from the other clone; it adds a line to <branch>.txt.
  private fun pushFromOther(message: String, branch: String = "main") {
    git("-C", other.path, "checkout", "-q", branch)
    // The file write gives the pushed commit content, which is what lets an untracked main.txt in
    // repo block a later pull.
    File(other, "$branch.txt").appendText("$message\n")
    git("-C", other.path, "add", ".")
    commit(message, other)
    git("-C", other.path, "push", "-q", "origin", branch)
  }

  /**
   * This reads the subject of the newest commit of ref in dir. Reading in origin gives what the
   * remote holds.
   */
  private fun log(ref: String, dir: File = repo) = git("-C", dir.path, "log", "-1", "--format=%s", ref).trim()

  // Repeats [command] until what it prints holds [text] (views and counts follow git with a lag).
  private fun awaitText(command: String, text: String): String =
    runUntil(command) { it.contains(text) }.also { assertTrue(it.contains(text), "'$text' not printed by '$command'") }

  // The header popup, opened afresh once it lists [text].
  private fun popup(text: String): String {
    val header = run("header")
    // A popup already in the print is clicked away first. The button is then clicked on a new
    // header print, so the popup read below is opened anew.
    if (header.contains("popup\n")) run("click " + node(header, "headerBar", "popup-button"))
    run("click " + node(run("header"), "headerBar", "popup-button"))
    return awaitText("header", text)
  }

  @Test
  fun `push from the header popup`() {
    makeRepository()
    commit("two")
    runBlocking { launcher.start(repo) }

    // main is one commit ahead of origin/main and none behind.
    val popup = popup("main ↑1 ↓0")
    val asked = run("click " + node(popup, "menu-item: main", "menu-item: Push 1 Commit"))
    assertTrue(asked.contains("alert 0: Git Push: Do you want to push 1 commit?"), asked)
    // dont-ask picks the first button with the do-not-ask-again choice set, which is why the
    // second push asks nothing.
    val done = run("answer 0 0 dont-ask")
    assertTrue(done.contains("Pushed successfully"), done)
    assertEquals("two", log("main", origin))

    // Once told not to ask again, push goes without the question.
    commit("three")
    val again = run("click " + node(popup("main ↑1 ↓0"), "menu-item: main", "menu-item: Push 1 Commit"))
    assertTrue(again.contains("Pushed successfully") && !again.contains("alert"), again)
    assertEquals("three", log("main", origin))
  }

  @Test
  fun `a refused push is notified and force push overrides the remote branch`() {
    makeRepository()
    commit("two")
    git("push", "-q")
    git("reset", "-q", "--hard", "HEAD~1")
    // two is pushed, then dropped locally and replaced by amended, so each side holds one commit
    // the other lacks: ↑1 ↓1.
    commit("amended")
    runBlocking { launcher.start(repo) }

    run("click " + node(popup("main ↑1 ↓1"), "menu-item: main", "menu-item: Push 1 Commit"))
    // The push is not a fast-forward and is refused, so origin still holds two.
    assertTrue(run("answer 0 0").contains("Failed to push"))
    assertEquals("two", log("main", origin))

    assertTrue(run("action git.forcePush").contains("Git Force Push: Do you want to override a remote branch origin/main"))
    assertTrue(run("answer 0 0").contains("Pushed successfully"))
    assertEquals("amended", log("main", origin))
  }

  @Test
  fun `a branch without upstream is pushed to the remote and name picked in the set-remote dialog`() {
    makeRepository()
    git("checkout", "-q", "feature")
    commit("feat")
    runBlocking { launcher.start(repo) }

    // feature has no upstream, so only ↑1 shows, and Push first asks for a remote branch name.
    val dialog = run("click " + node(popup("feature ↑1"), "menu-item: feature", "menu-item: Push 1 Commit"))
    assertTrue(dialog.contains("Push 'feature' to a new remote branch"), dialog)
    run("type " + node(dialog, "GitBranchSetRemoteDialog", "input") + " published")
    // The dialog is printed again through dialogs to find its Push button after the typing.
    val done = run("click " + node(run("dialogs"), "GitBranchSetRemoteDialog", "button: Push"))
    assertTrue(done.contains("Pushed successfully"), done)
    // feature@{upstream} names the branch's upstream, which the push must have set to
    // origin/published.
    assertEquals("origin/published", git("rev-parse", "--abbrev-ref", "feature@{upstream}").trim())
    assertEquals("feat", log("published", origin))
  }

  @Test
  fun `pull from the header popup`() {
    makeRepository()
    pushFromOther("other")
    // The fetch happens before start, so origin/main already holds other and the popup shows main
    // one behind.
    git("fetch", "-q")
    runBlocking { launcher.start(repo) }

    val done = run("click " + node(popup("main ↑0 ↓1"), "menu-item: main", "menu-item: Pull 1 Commit"))
    assertTrue(done.contains("Pulled successfully"), done)
    assertEquals("other", log("HEAD"))
    // A status line with no ahead or behind part means main and origin/main are equal after the
    // pull.
    assertEquals("## main...origin/main", git("status", "-sb").lines().first())
  }

  @Test
  fun `fetch one branch, then all of them`() {
    makeRepository()
    pushFromOther("other main")
    pushFromOther("other remote-only", "remote-only")
    // Nothing is fetched before start, so both remote refs are stale and main shows ↑0 ↓0.
    runBlocking { launcher.start(repo) }

    val one = run("click " + node(popup("main ↑0 ↓0"), "menu-item: main", "menu-item: Fetch"))
    assertTrue(one.contains("Fetched successfully"), one)
    assertEquals("other main", log("origin/main"))
    // Fetch from main's item updates only origin/main, so origin/remote-only still holds one.
    assertEquals("one", log("origin/remote-only"))

    // After the first fetch main is one behind. The Fetch under Remote Branches brings in
    // remote-only's commit too.
    run("click " + node(popup("main ↑0 ↓1"), "menu-group: Remote Branches", "menu-item: Fetch"))
    assertEquals("other remote-only", log("origin/remote-only"))
  }

  // A workspace of two repositories a and b, each one commit ahead of its origin (remotes/a.git, b.git).
  private fun makeTwoRepositories() {
    for (name in listOf("a", "b")) {
      git("init", "-q", "--bare", "-b", "main", File(remotes, "$name.git").path)
      git("init", "-q", "-b", "main", name)
      commit("one", File(repo, name))
      git("-C", name, "remote", "add", "origin", File(remotes, "$name.git").path)
      git("-C", name, "push", "-q", "-u", "origin", "main")
      // Each work tree pushes one and then gets two, unpushed.
      commit("two", File(repo, name))
    }
  }

  @Test
  fun `push all, fetch all and pull all in a workspace of two repositories`() {
    makeTwoRepositories()
    runBlocking { launcher.start(repo) }

    // With two repositories, the push action asks about all local commits.
    assertTrue(run("action git.push").contains("Git Push: Do you want to push all local commits?"))
    run("answer 0 0")
    assertEquals("two", log("main", File(remotes, "a.git")))
    assertEquals("two", log("main", File(remotes, "b.git")))

    for (name in listOf("a", "b")) {
      git("clone", "-q", File(remotes, "$name.git").path, File(remotes, name).path)
      // A clone of each bare remote pushes three, giving both work trees something to fetch and
      // pull.
      commit("three", File(remotes, name))
      git("-C", File(remotes, name).path, "push", "-q")
    }
    val fetched = run("action git.fetch")
    // Fetch reports once for each repository, by name.
    assertTrue(fetched.contains("Fetched successfully a") && fetched.contains("Fetched successfully b"), fetched)
    assertEquals("three", log("origin/main", File(repo, "b")))
    // Both work trees hold no commit of their own after the push, so the pull is a fast-forward to
    // three.
    run("action git.pull")
    assertEquals("three", log("HEAD", File(repo, "a")))
    assertEquals("three", log("HEAD", File(repo, "b")))
  }

  @Test
  fun `pull and push of all repositories pushes a branch without upstream and sets it`() {
    makeTwoRepositories()
    // b moves to a new branch, topic, which has no upstream.
    git("-C", "b", "checkout", "-q", "-b", "topic")
    runBlocking { launcher.start(repo) }

    assertTrue(run("action git.pushAndPull").contains("Git Pull & Push: Do you want to sync with the repo, pushing all local commits?"))
    run("answer 0 0")
    assertEquals("two", log("main", File(remotes, "a.git")))
    // The push gives topic an upstream, origin/topic, and publishes two on it.
    assertEquals("origin/topic", git("-C", "b", "rev-parse", "--abbrev-ref", "topic@{upstream}").trim())
    assertEquals("two", log("topic", File(remotes, "b.git")))
  }

  @Test
  fun `auto-fetch fetches the remote after its first delay`() {
    makeRepository()
    pushFromOther("other")
    runBlocking { launcher.start(repo) }

    // The first round starts 15 s after the repository appears (a fixed delay in GitWatcher.autoFetch).
    repeat(100) {
      if (log("origin/main") == "other") return
      Thread.sleep(250)
    }
    fail<Unit>("origin/main was not fetched: " + log("origin/main"))
  }

  @Test
  fun `auto-fetch turned off fetches nothing`() {
    makeRepository()
    pushFromOther("other")
    runBlocking { launcher.start(repo) }
    // Auto-fetch is turned off right after start, before its first round.
    run("set git.autoFetch false")
    // 17 s is longer than the first delay, yet origin/main must still be one.
    Thread.sleep(17_000)
    assertEquals("one", log("origin/main"))
  }

  @Test
  fun `sync panel with an upstream lists both sides and pulls and pushes`() {
    makeRepository()
    pushFromOther("other")
    git("fetch", "-q")
    commit("local")
    runBlocking { launcher.start(repo) }

    // An untracked main.txt collides with the main.txt that other's commit adds, so the first pull
    // fails.
    File(repo, "main.txt").writeText("untracked, in the way of the pull\n")
    run("open git.changes.tab")
    val panel = awaitText("show", "↑1 ↓1")
    // Only the text after the last "split-part: second" is checked. There main with its commit
    // local must come before origin/main with other.
    val lists = panel.substringAfterLast("split-part: second")
    assertTrue(lists.indexOf("text: main") < lists.indexOf("text: local") &&
               lists.indexOf("text: local") < lists.indexOf("text: origin/main") &&
               lists.indexOf("text: origin/main") < lists.indexOf("text: other"), lists)
    val pullAndPush = "click " + node(panel, "split-part: second", "button: Pull & Push")
    // A pull that fails is notified, and nothing is pushed after it.
    assertTrue(run(pullAndPush).contains("Git Pull & Push"))
    // [Error] in the printed answer marks the failed pull.
    assertTrue(run("answer 0 0").contains("[Error]"))
    assertEquals("other", log("main", origin))

    File(repo, "main.txt").delete()
    run("click " + node(awaitText("show", "↑1 ↓1"), "split-part: second", "button: Pull & Push"))
    // With the file gone, the pull merges other, and the push makes origin's main the same commit
    // as HEAD.
    assertTrue(run("answer 0 0").contains("Updated successfully"))
    assertEquals("## main...origin/main", git("status", "-sb").lines().first())
    assertEquals(log("HEAD"), log("main", origin))
  }

  @Test
  fun `sync panel without an upstream offers to pick a remote branch`() {
    makeRepository()
    git("checkout", "-q", "feature")
    commit("feat")
    runBlocking { launcher.start(repo) }

    run("open git.changes.tab")
    val panel = awaitText("show", "Unsynced commits ↑1")
    // The panel offers to push feature's one commit.
    assertTrue(panel.contains("link: push 1 commit"), panel)
    val goto = run("click " + node(panel, "split-part: second", "link: Select a remote branch"))
    // Picking origin/remote-only sets it as feature's upstream without pushing, so feature is one
    // ahead of it and none behind.
    run("click " + node(goto, "SELECT REMOTE BRANCH", "list-item: origin/remote-only"))
    assertEquals("origin/remote-only", git("rev-parse", "--abbrev-ref", "feature@{upstream}").trim())
    awaitText("show", "↑1 ↓0")
  }
}
