// Stand-in for the remote-development plug-in: the failures of reaching the lobby, and their dialog.
package com.intellij.remoteDev.downloader.exceptions

import host.Host

class LobbyConnectionRefused(cause: Throwable) : Exception(cause.message, cause)

class CodeWithMeUnavailableException(message: String) : Exception(message)

object CodeWithMeDownloaderExceptionHandler {
  fun handle(title: String, exception: Throwable) = Host.log("Error dialog [$title]: ${exception.message}")
}
