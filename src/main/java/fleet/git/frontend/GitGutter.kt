package fleet.git.frontend

import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.lookupOne
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.findFont
import fleet.compose.theme.text.textSpec
import fleet.frontend.ui.editor.GutterExtender
import fleet.frontend.ui.editor.GutterExtenderProvider
import noria.memo
import noria.ui.components.editor.BlameGutterWidth

val GitBlameGutterExtenderProviderImpl =
  GutterExtenderProvider { editorDataState ->
    val editorEntity = memo(editorDataState) { editorDataState.value.editorEntity }

    // With no editor entity the provider yields null, so no gutter extender is added.
    editorEntity?.let { editorEntity ->
      val blame = lookupOne(GitBlameEntity::document, editorEntity.document)

      val uiFont = findFont(textSpec(TextStyleKeys.default).fontSpec)
      // Names and dates are measured once per font and blame pair; a font change or new blame
      // invalidates both caches.
      val names =
        memo(uiFont, blame) { cacheLineInfo(uiFont, blame) { it.shortName } }
      val dates =
        memo(uiFont, blame) { cacheLineInfo(uiFont, blame) { chunk -> chunk.date } }

      val (dateWidth, nameWidth) = blameWidth(dates, names)
      // Width is reserved while blame data exists or the editor meta already carries a blame
      // gutter width, so the column doesn't collapse when blame is empty.
      val hasBlame = memo(blame, editorDataState) { blame?.isNotEmpty() == true || editorDataState.value.meta[BlameGutterWidth] != null }
      // The blame column takes no space when there is nothing to show
      val blameWidth = if (hasBlame) dateWidth + nameWidth else 0.dp

      // Keyed only on the editor entity, so the head diff lookup reruns only when the editor
      // changes.
      val docVsHeadDiff = memo(editorEntity) {
        lookupOne(GitDocumentHeadDiff::document, editorEntity.document)?.headDiff
      }

      GutterExtender(
        blameWidth,
        {
          BlameGutterDraw(
            editorDataState = editorDataState,
            docVsHeadDiff = docVsHeadDiff,
            blameData = blame,
            document = editorEntity,
            blameWidth = blameWidth,
            dateWidth = dateWidth,
            blameDate = dates,
            blameName = names,
          )
        },
        null,
      )
    }
  }
