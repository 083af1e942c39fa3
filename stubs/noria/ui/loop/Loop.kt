// Stand-in for the host editor's UI loop: the window manager of the current window.
package noria.ui.loop

import noria.windowManagement.extensions.WindowManager

val localWindowManager = noria.Local { WindowManager.Default }
