// Stand-in for the script-debugger library: how source paths of source maps resolve (here: which are absolute).
package org.jetbrains.debugger.sourcemap

class SourceResolver {
  companion object {
    /** Whether the path is absolute: from the root ("/..."), the home ("~"), or a Windows drive ("C:\..."). */
    @JvmStatic
    fun isAbsolute(path: String): Boolean = path.startsWith('/') || path.startsWith('~') || Regex("^[a-zA-Z]:[\\\\/].*").matches(path)
  }
}
