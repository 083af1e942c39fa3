// Stand-in for the host editor's start: loads the git plug-in, opens a folder as the workspace root
// and reads the user's commands on standard input (see README.md for the command words).
package fleet.launcher

import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.common.topology.ensureLocalHost
import fleet.frontend.HostRegistry
import fleet.frontend.OpenView
import fleet.frontend.ui.editor.fileEditorView
import fleet.git.common.runRepositoryDiscovery
import fleet.kernel.Kernel
import fleet.kernel.change
import fleet.kernel.plugins.Plugin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import noria.UiNode
import noria.UiTree
import noria.model.ActionContext
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.PrintStream

/** One session of the host: the plug-in loaded on a workspace root, driven by typed commands. */
class Launcher(private val out: PrintStream = System.out) {
  // Nodes of the trees printed last, by the number shown in front of them.
  private val numbered = ArrayList<UiNode>()
  // The first tree printed for a command numbers its nodes anew; later ones go on counting.
  private var fresh = true
  private val seenNotifications = HashSet<Int>()
  private var lastViewText: String? = null
  // The editor opened by the `file` command (or by navigation to a file), printed after each command.
  private var editor: fleet.common.document.EditorEntity?
    get() = HostRegistry.openEditor
    set(value) { HostRegistry.openEditor = value }

  /** Starts the host's database and kernel, loads GitPlugin and opens [root] as the workspace root. */
  suspend fun start(root: File) {
    HostRegistry.reset()
    change { ensureLocalHost() }
    // The host loads a plug-in by its class name, as listed in the plug-in's descriptor.
    Kernel.load(Class.forName(PLUGIN_CLASS).getDeclaredConstructor().newInstance() as Plugin<*>)
    // The workspace side of the host discovers the repositories under the workspace roots.
    Kernel.pluginScopes.first().launch { runRepositoryDiscovery() }
    // Views' effects (e.g. loading a conflict's sides) run in the plug-in's scope: waiting for quiet counts
    // them, and they end with it.
    noria.UiTree.effectScope = Kernel.pluginScopes.first()
    openRoot(root)
    Kernel.awaitQuiet()
  }

  private suspend fun openRoot(root: File) {
    val address = FileAddress.local(root.canonicalPath)
    change {
      SharedWorkspaceRootEntity.all().forEach { delete(it) }
      new(SharedWorkspaceRootEntity::class) { dirAddress = address }
    }
  }

  /** Runs one command line; false when the user quits. */
  suspend fun run(line: String): Boolean {
    val words = line.trim().split(Regex("\\s+"), limit = 3)
    fresh = true
    val arg = words.getOrNull(1)
    val rest = words.drop(1).joinToString(" ")
    when (words[0]) {
      "", "#" -> return true
      "quit", "exit" -> return false
      "help" -> out.println(HELP)
      "actions" -> HostRegistry.availableActions(focusContext(arg)).forEach { out.println("${it.id}: ${it.name}") }
      "action" -> HostRegistry.performAction(arg!!, focusContext(words.getOrNull(2)))
      "views" -> HostRegistry.viewTypes.values.forEach { out.println("${it.id}: ${it.displayName}") }
      "open" -> HostRegistry.openView(arg ?: error("open VIEW_TYPE [LOCATION_JSON]"), words.getOrNull(2))
      "tabs" -> HostRegistry.openViews.forEachIndexed { i, v -> out.println("$i: $v") }
      "tab" -> HostRegistry.focus(HostRegistry.openViews[arg!!.toInt()].layout)
      "show" -> lastViewText = null
      "header" -> print(HostRegistry.renderHeaderBars())
      "welcome" -> print(HostRegistry.renderWelcomeScreen())
      "notifications" -> HostRegistry.notifications().forEach { print(HostRegistry.renderNotification(it)) }
      "dialogs" -> {
        HostRegistry.dialogs().forEach { print(HostRegistry.renderDialog(it)) }
        HostRegistry.alerts.forEachIndexed { i, a -> out.println("alert $i: $a") }
      }
      "answer" -> HostRegistry.alerts[arg!!.toInt()].answer(words[2].substringBefore(' ').toInt(), words[2].endsWith("dont-ask"))
      "folder" -> HostRegistry.selectFolderAnswer = rest
      "root" -> openRoot(File(rest))
      "file" -> editor = fleet.frontend.editor.openFileEditor(FileAddress.local(File(rest).canonicalPath)) ?: error("cannot open $rest")
      "close" -> editor = null
      "files" -> printFiles()
      "settings" -> (HostRegistry.hostSettings + HostRegistry.settings.map { it.key })
        .forEach { out.println("${it.key} = ${fleet.common.settings.SettingsStore.get(it)}") }
      "set" -> fleet.common.settings.SettingsStore.setFromText(arg!!, words[2])
      "click" -> node(arg).onClick!!.invoke()
      "toggle" -> node(arg).let { (it.onToggle ?: it.onClick)!!.invoke() }
      "select" -> node(arg).let { (it.onSelect ?: it.onClick)!!.invoke() }
      // "\n" in the text types a line break.
      "type" -> node(arg).onType!!.invoke((words.getOrNull(2) ?: "").replace("\\n", "\n"))
      "do" -> node(arg).actions.getValue(words[2]).invoke()
      else -> out.println("unknown command '${words[0]}' (help lists them)")
    }
    Kernel.awaitQuiet()
    printChanges()
    return true
  }

  // The workspace's files, and the tracked ones deleted from it, with the status that the editor's file tree asks the
  // plug-in's VCS status provider for (none: the provider does not know the file).
  private fun printFiles() {
    for (root in SharedWorkspaceRootEntity.all().map { it.dirAddress.toNioPath().toFile() }) {
      val git = ProcessBuilder("git", "ls-files", "--deleted").directory(root).start()
      val deleted = git.inputStream.bufferedReader().readLines().map { File(root, it) }
      val files = root.walk().onEnter { it.name != ".git" }.filter { it.isFile } + deleted
      for (file in files.sortedBy { it.path }) {
        val status = fleet.frontend.vcsStatus(FileAddress.local(file.path))
        out.println("${file.relativeTo(root)}: ${status?.name?.lowercase() ?: "none"}")
      }
    }
  }

  private fun node(number: String?): UiNode = numbered[number!!.toInt()]

  // With a node number: the context of that node, as if the focus were in it.
  private fun focusContext(number: String?): ActionContext =
    number?.let { node(it).actionContext } ?: HostRegistry.actionContext()

  // What changed since the last command: new notifications, open dialogs and the focused view.
  private suspend fun printChanges() {
    for (n in HostRegistry.notifications()) {
      if (seenNotifications.add(n.eid)) print(HostRegistry.renderNotification(n))
    }
    HostRegistry.openedWorkspaces.lastOrNull()?.let { opened ->
      HostRegistry.openedWorkspaces.clear()
      openRoot(File(opened.path.toString()))
      Kernel.awaitQuiet()
      out.println("workspace: $opened")
    }
    HostRegistry.alerts.forEachIndexed { i, a -> out.println("alert $i: $a") }
    val view: OpenView? = HostRegistry.focusedView?.takeIf { it.layout.exists() }
    if (view != null) {
      // Work that drawing started (loading, effects) may change the view, as it would redraw in the host: drawn again once done.
      var launched = UiTree.Effect.launched.get()
      var tree = HostRegistry.renderView(view)
      for (again in 1..3) {
        if (Kernel.idle && UiTree.Effect.launched.get() == launched) break
        Kernel.awaitQuiet()
        launched = UiTree.Effect.launched.get()
        tree = HostRegistry.renderView(view)
      }
      val text = tree.toString()
      // An unchanged view is not printed again; its nodes keep their numbers.
      print(tree, silent = text == lastViewText)
      lastViewText = text
      HostRegistry.dialogs().forEach { print(HostRegistry.renderDialog(it)) }
    }
    editor?.takeIf { it.exists() }?.let { e ->
      print(HostRegistry.renderIn("launcher-editor", HostRegistry.window(), Kernel.pluginScopes.firstOrNull()) { fileEditorView(e) }.first)
    }
  }

  // Prints a tree; nodes with a handler get a number that click/toggle/select/type/do take.
  private fun print(tree: UiNode, silent: Boolean = false) {
    if (fresh) numbered.clear()
    fresh = false
    fun walk(n: UiNode, indent: String) {
      val handled = n.onClick != null || n.onToggle != null || n.onSelect != null || n.onType != null || n.actions.isNotEmpty()
      val number = if (handled) { numbered += n; "[${numbered.size - 1}] " } else ""
      val line = StringBuilder(indent).append(number).append(n.kind)
      if (n.text.isNotEmpty()) line.append(": ").append(n.text)
      if (!n.enabled) line.append(" (disabled)")
      if (n.actions.isNotEmpty()) line.append(" {").append(n.actions.keys.joinToString(", ")).append("}")
      if (!silent) out.println(line)
      n.children.forEach { walk(it, "$indent  ") }
    }
    walk(tree, "")
  }

  companion object {
    const val PLUGIN_CLASS = "fleet.git.frontend.GitPlugin"
    const val HELP = """commands:
  actions [N] | action ID [N]    list the actions that can run now | run one (with the focus in node N)
  views | open TYPE [JSON]       list view types | open one (at its default location or at JSON)
  tabs | tab N | show            list open views | focus one | print the focused view again
  click N | toggle N | select N  use node N of the last printed tree
  type N TEXT | do N NAME        type TEXT (\n: line break) into input N | run the named handler NAME of node N
  header | welcome               print the window header bars | the welcome screen
  notifications | dialogs        print notifications | dialogs and alerts
  answer N I [dont-ask]          answer alert N with its action I
  folder PATH | root PATH        answer the folder picker with PATH | open PATH as the workspace root
  file PATH | close              open PATH in an editor (printed after each command; type, do N save) | close it
  settings | set KEY VALUE       list the settings with their values | change one
  files                          list the workspace's files with the VCS status the plug-in gives each
  quit"""
  }
}

fun main(args: Array<String>) {
  val root = File(args.firstOrNull() ?: ".")
  val launcher = Launcher()
  runBlocking {
    launcher.start(root)
    println("workspace: ${root.canonicalPath} (help lists the commands)")
    val input = BufferedReader(InputStreamReader(System.`in`))
    while (true) {
      val line = input.readLine() ?: break
      val goOn = try {
        launcher.run(line)
      } catch (e: Exception) {
        println("error: $e")
        true
      }
      if (!goOn) break
    }
  }
  kotlin.system.exitProcess(0)
}
