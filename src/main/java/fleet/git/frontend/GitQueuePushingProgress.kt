package fleet.git.frontend

import fleet.api.BackendProgress

// Progress text shown while a push is running
internal val pushingProgress = { p: BackendProgress ->
  p.copy(text = "Pushing…", explicitCommand = "git push")
}
