package com.intellij.vcs.github.ultimate.features.cache.state

/**
 * The stored result of looking for an action's file: the URL of the file ([Type.FILE]) or the message of the
 * failure ([Type.EXCEPTION]). Mutable with defaults, so the state serializer can make and fill it.
 */
data class FileUrlOrExceptionMessage(
  var type: Type = Type.FILE,
  var fileUrl: String? = null,
  var exception: String? = null,
)
