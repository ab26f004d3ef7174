// Stand-in for the embedded browser's native side (JCEF): what a page's loading tells.
package org.cef.handler

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame

interface CefLoadHandler {
  /**
   * JCEF's ErrorCode has many more codes, and its handler also has onLoadStart and onLoadEnd.
   */
  enum class ErrorCode { ERR_NONE, ERR_FAILED }

  fun onLoadingStateChange(browser: CefBrowser?, isLoading: Boolean, canGoBack: Boolean, canGoForward: Boolean)
  fun onLoadError(browser: CefBrowser?, frame: CefFrame?, errorCode: ErrorCode?, errorText: String?, failedUrl: String?)
}

abstract class CefLoadHandlerAdapter : CefLoadHandler {
  override fun onLoadingStateChange(browser: CefBrowser?, isLoading: Boolean, canGoBack: Boolean, canGoForward: Boolean) {}
  override fun onLoadError(browser: CefBrowser?, frame: CefFrame?, errorCode: CefLoadHandler.ErrorCode?, errorText: String?, failedUrl: String?) {}
}
