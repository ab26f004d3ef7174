// Stand-in for the host platform: text put on the clipboard.
package com.intellij.util.ui

/**
 * Not a Transferable here, unlike the platform's.
 */
class TextTransferable(val text: String)
