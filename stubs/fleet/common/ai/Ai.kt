// Stand-in for the host editor's AI service: no AI here.
package fleet.common.ai

fun aiPresent(): Boolean = false
