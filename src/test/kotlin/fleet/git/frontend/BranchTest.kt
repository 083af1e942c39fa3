/*
 * Drives the branch popup through the launcher's text commands and checks each outcome against
 * git, run directly in the same repository. Each test builds its repository with git first and
 * only then starts the launcher on it. makeRepository gives main, feature and origin's
 * remote-only. popup reopens the popup and waits until its list has caught up. Assertions compare
 * printed output with git's own answers, such as the current branch, an upstream or a ref's oid.
 */
package fleet.git.frontend

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/**
 * The window header's branch popup: checkout, new branch, delete and restore, on a repository whose
 * `origin` is a bare repository in a local folder with a branch "remote-only" that is not local.
 */
class BranchTest : LauncherTest() {
  /**
   * JUnit injects a new temporary folder for each test. It holds the bare origin and, in the
   * delete test, the second worktree.
   */
  @TempDir
  lateinit var remotes: File

  /**
   * --allow-empty makes commits without changes, so branches can differ by commit count alone, as
   * the ↑1 of feature in the delete test does.
   */
  private fun commit(message: String) =
    git("-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-q", "--allow-empty", "-m", message)

  // main pushed to origin, origin's remote-only one commit further, and a local branch "feature".
  private fun makeRepository() {
    val origin = File(remotes, "origin.git").path
    // The bare repository is created with -b main, so its HEAD names the branch that is pushed to
    // it.
    git("init", "-q", "--bare", "-b", "main", origin)
    git("init", "-q", "-b", "main")
    File(repo, "a.txt").writeText("a\n")
    git("add", ".")
    commit("one")
    git("remote", "add", "origin", origin)
    // -u makes origin/main the upstream of main.
    git("push", "-q", "-u", "origin", "main")
    git("checkout", "-q", "-b", "remote-only")
    File(repo, "r.txt").writeText("r\n")
    git("add", ".")
    commit("r")
    // remote-only is pushed and then deleted locally, so it exists only as origin/remote-only.
    // main is checked out first because git refuses to delete the checked-out branch.
    git("push", "-q", "origin", "remote-only")
    git("checkout", "-q", "main")
    git("branch", "-q", "-D", "remote-only")
    // feature is created at main's commit without being checked out.
    git("branch", "feature")
  }

  // The header popup, opened afresh, once it holds [text] (the branch list follows git with a lag).
  private fun popup(text: String): String {
    val header = run("header")
    // If the header already prints an open popup, this click closes it, so the next click opens it
    // rather than closing it.
    if (header.contains("popup\n")) run("click " + node(header, "headerBar", "popup-button"))
    run("click " + node(run("header"), "headerBar", "popup-button"))
    // runUntil may return a print that still lacks the text, so the assertion fails the test and
    // names the missing text.
    return runUntil("header") { it.contains(text) }.also { assertTrue(it.contains(text), "'$text' not in the popup") }
  }

  @Test
  fun `checkout a branch from the header popup`() {
    git("init", "-q", "-b", "main")
    File(repo, "a.txt").writeText("a\n")
    git("add", ".")
    git("-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-qm", "one")
    git("branch", "feature")
    runBlocking { launcher.start(repo) }

    val header = run("header")
    run("click " + node(header, "headerBar", "popup-button"))
    val popup = run("header")
    val done = run("click " + node(popup, "headerBar", "menu-item: feature"))
    assertTrue(done.contains("Checked out feature"), done)
    // git prints the branch name with a trailing newline, hence feature\n.
    assertEquals("feature\n", git("branch", "--show-current"))
  }

  @Test
  fun `the popup lists local and remote branches, main and newest first, and checks out a remote one as a tracking branch`() {
    makeRepository()
    git("branch", "older")
    git("checkout", "-q", "-b", "newer")
    commit("newer")
    // feature is checked out before the launcher starts, so it is the current branch while the
    // popup is read.
    git("checkout", "-q", "feature")
    runBlocking { launcher.start(repo) }

    val popup = popup("origin/remote-only")
    // Group 1 captures the branch name and group 2 an optional ahead/behind suffix. Items are kept
    // if they carry the suffix or start with origin/, so menu actions such as New Branch from fall
    // out. Example: "menu-item: main ↑0 ↓0" yields main.
    val items = Regex("menu-item: ([\\w/-]+)( ↑\\d+ ↓\\d+)?$", RegexOption.MULTILINE).findAll(popup)
      .filter { it.groupValues[2].isNotEmpty() || it.groupValues[1].startsWith("origin/") }.map { it.groupValues[1] }.toList()
    assertEquals(listOf("feature", "main", "newer", "older", "origin/main", "origin/remote-only"), items)

    val done = run("click " + node(popup, "Remote Branches", "menu-item: origin/remote-only"))
    assertTrue(done.contains("Checked out remote-only successfully"), done)
    assertEquals("remote-only\n", git("branch", "--show-current"))
    // @{upstream} resolves the tracking branch, so origin/remote-only here shows that the checkout
    // set up tracking.
    assertEquals("origin/remote-only\n", git("rev-parse", "--abbrev-ref", "remote-only@{upstream}"))
    // The tip's subject r shows that HEAD sits at the remote branch's commit.
    assertEquals("r\n", git("log", "-1", "--format=%s"))
  }

  @Test
  fun `a failing checkout is notified and leaves the branch`() {
    makeRepository()
    // An untracked r.txt would be overwritten by the r.txt that remote-only tracks, so git refuses
    // the checkout.
    File(repo, "r.txt").writeText("untracked, in the way\n")
    runBlocking { launcher.start(repo) }

    val done = run("click " + node(popup("origin/remote-only"), "Remote Branches", "menu-item: origin/remote-only"))
    assertTrue(done.contains("[Error] Failed to check out remote-only"), done)
    assertEquals("main\n", git("branch", "--show-current"))
    // The failed checkout must leave no local remote-only branch behind.
    assertFalse(git("branch").contains("remote-only"))
  }

  @Test
  fun `new branch from a remote branch in the goto panel`() {
    makeRepository()
    runBlocking { launcher.start(repo) }

    // New Branch from is reached under the origin/remote-only item, and the panel that opens has a
    // name input.
    val panel = run("click " + node(popup("origin/remote-only"), "menu-item: origin/remote-only", "menu-item: New Branch from"))
    val typed = run("type " + node(panel, "GIT: NEW BRANCH", "input") + " topic")
    val done = run("click " + node(typed, "GIT: NEW BRANCH", "list-item: Create branch 'topic' from 'origin/remote-only'"))
    assertTrue(done.contains("Checked out topic successfully"), done)
    assertEquals("topic\n", git("branch", "--show-current"))
    // HEAD has origin/remote-only's oid, so the new branch starts at the remote tip and not at
    // main.
    assertEquals(git("rev-parse", "origin/remote-only"), git("rev-parse", "HEAD"))
  }

  @Test
  fun `delete a local branch and restore it from the notification`() {
    makeRepository()
    git("checkout", "-q", "feature")
    // One commit on feature puts it one ahead, which is the "feature ↑1" that popup waits for.
    commit("feat")
    // The oid is taken before the delete so the restore can be checked against it.
    val oid = git("rev-parse", "feature")
    git("checkout", "-q", "main")
    val worktree = File(remotes, "worktree").path
    // Checking feature out in a second worktree sets up the refused delete below.
    git("worktree", "add", "-q", worktree, "feature")
    runBlocking { launcher.start(repo) }

    // git refuses to delete a branch that another worktree has checked out.
    val refused = run("click " + node(popup("feature ↑1"), "menu-item: feature", "menu-item: Delete"))
    assertTrue(refused.contains("[Error] Failed to delete branch feature"), refused)
    // Removing the worktree lets the second delete succeed.
    git("worktree", "remove", worktree)

    val deleted = run("click " + node(popup("feature ↑1"), "menu-item: feature", "menu-item: Delete"))
    assertTrue(deleted.contains("Deleted branch 'feature'"), deleted)
    assertEquals("", git("branch", "--list", "feature"))
    run("click " + node(deleted, "Deleted branch 'feature'", "link: Restore"))
    // Restore recreates the branch at the exact commit it pointed to before the delete.
    assertEquals(oid, git("rev-parse", "feature"))
  }

  @Test
  fun `a branch deleted in a shell leaves the popup`() {
    makeRepository()
    runBlocking { launcher.start(repo) }

    popup("menu-item: feature")
    // The branch is deleted by git directly, not through the launcher, so the popup can only learn
    // of it from the repository.
    git("branch", "-q", "-D", "feature")
    // The header is printed again until main is still listed and feature is gone. The assertion
    // after it reports if that never happened.
    val printed = runUntil("header") { it.contains("menu-item: main") && !it.contains("menu-item: feature") }
    assertTrue(printed.contains("menu-item: main") && !printed.contains("menu-item: feature"), "feature is still listed")
  }
}
