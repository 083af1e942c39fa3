// Stand-in for the host editor's action ids of the git actions (shortcuts are bound to these ids).
package fleet.frontend.ui.triggers

enum class GitActionId(val id: String) {
  GitChanges("git.changes"),
  GitClone("git.clone"),
  GitCommit("git.commit"),
  GitCompareWithCurrentBranch("git.compareWithCurrentBranch"),
  GitCompareWithWorkingCopy("git.compareWithWorkingCopy"),
  GitContinue("git.continue"),
  GitDeleteBranch("git.deleteBranch"),
  GitFetch("git.fetch"),
  GitHistory("git.history"),
  GitInit("git.init"),
  GitPull("git.pull"),
  GitPush("git.push"),
  GitPushNPull("git.pushAndPull"),
  GitRevert("git.revert"),
  GitSaveFile("git.saveFile"),
  GitToggleStagedState("git.toggleStagedState"),
  JumpToGitChanges("git.jumpToChanges"),
  JumpToGitHistory("git.jumpToHistory"),
}
