// Stand-in for the host editor's UI toolkit text overflow modes.
package androidx.compose.ui.text.style

enum class TextOverflow { Clip, Ellipsis, Visible }
