package fleet.git.frontend

import fleet.common.document.DocumentEntity
import kotlin.reflect.KMutableProperty1

// Property used to look up an existing blame entity by its document
internal val ExistingBlameDocumentRef: KMutableProperty1<GitBlameEntity, DocumentEntity> = GitBlameEntity::document
