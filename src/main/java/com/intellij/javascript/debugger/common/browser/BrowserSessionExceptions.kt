package com.intellij.javascript.debugger.common.browser

/** The client could not start the browser session; the message may link to "#browsersettings". */
class FailedToStartSessionException(message: String) : RuntimeException(message)

/** The user cancelled the browser session on the client. */
class SessionCancelledException(message: String) : RuntimeException(message)
