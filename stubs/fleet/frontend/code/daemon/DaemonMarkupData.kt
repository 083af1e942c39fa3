// Stand-in for the host editor's code analysis markup: marks that the analysis daemon puts on text.
package fleet.frontend.code.daemon

import noria.model.components.editor.MarkupData

/** Markup made by code analysis (error and warning highlighting); none is made here. */
open class DaemonMarkupData(val description: String) : MarkupData
