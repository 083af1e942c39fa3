// Stand-in for the host editor's start: loads the git plug-in and reads the user's commands.
package fleet.launcher

fun main(args: Array<String>) {
  println("launcher")
}
