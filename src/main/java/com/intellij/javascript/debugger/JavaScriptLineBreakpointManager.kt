/*
 * Builds the regular expressions a VM uses to match script URLs to a line breakpoint, and sets the
 * breakpoints. doSetBreakpoint gets locations from getActualLocations, first through source maps
 * of the breakpoint's file, else at the file's URL. It then sets one ScriptRegExp breakpoint per
 * location, using a pattern from createUrlRegExp. escapePath writes each code point as a regex
 * fragment that also accepts its percent-escaped form and, when case-insensitive, either letter
 * case; CharPercentEscaper decides which characters need escaping.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.sourcemap.getRawLocations
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.PathUtilRt
import com.intellij.util.Url
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import java.util.regex.PatternSyntaxException
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.Vm

/**
 * Ends every URL pattern: an optional tail starting with ; ? # or !, then end of input, so query
 * strings and fragments still match.
 */
internal const val PATTERN_PARAMETERS_POSTFIX: String = "([;?#!].*)?$"

const val DIRECT_SLASH_OR_DISK_LETTER = "(?:(?:file:\\/\\/)?\\/|(?:[\\w]:))"
const val SLASH = "[\\/|\\\\]"
/**
 * A class matching either slash. escapePath uses it for backslash-aware paths, and createUrlRegExp
 * puts it before a bare file name.
 */
const val ESCAPED_SLASH = "[/\\\\]"

/**
 * Code points that are regex metacharacters; escapePath puts a backslash before each of them.
 */
private val REGEX_CHARS: Set<Int> = ".?*+^$[](){}|-\\".map { it.code }.toSet()

internal fun createUrlRegExp(location: Location, useCaseSensitiveUrl: Boolean): String {
  val builder = StringBuilder()
  val url = location.url

  val scheme = url.scheme
  // No scheme means the path is anchored at the start. For example, /app/main.js gives
  // ^/app/main\.js followed by the parameters postfix.
  if (scheme == null) {
    builder.append('^')
    escapePath(false, builder, url.path, useCaseSensitiveUrl = useCaseSensitiveUrl)
  }
  else {
    val filename = PathUtilRt.getFileName(url.path)
    if (filename.startsWith("index.") && !url.isInLocalFileSystem) {
      builder.append('^')
      builder.append(scheme).append("://")
      escapePath(false, builder, url.authority!!, useCaseSensitiveUrl = useCaseSensitiveUrl)
      builder.append('/')
      val dirLength = url.path.length - filename.length
      if (dirLength > 0) {
        builder.append('(')
        escapePath(false, builder, url.path, 1, dirLength, useCaseSensitiveUrl)
        builder.append('|').append("[^.;?#]+")
        builder.append(')').append('?')
      }
      builder.append('(')
      escapePath(false, builder, filename, useCaseSensitiveUrl = useCaseSensitiveUrl)
      builder.append(')').append('?')
    }
    else {
      // With a script, the whole path is matched case-sensitively. Without one, the pattern is a
      // slash or backslash plus the file name, case-sensitive only when asked. Neither form is
      // anchored, so find() accepts the name under any directory.
      val useDetailed = location.script != null
      if (!useDetailed) {
        builder.append(ESCAPED_SLASH)
      }
      escapePath(false,
                 builder,
                 if (useDetailed) url.path else filename,
                 useCaseSensitiveUrl = useDetailed || useCaseSensitiveUrl)
    }
  }

  builder.append(PATTERN_PARAMETERS_POSTFIX)
  val s = builder.toString()
  // Self-check: the pattern must find the location's own decoded URL. A mismatch is logged as an
  // error, but the pattern is still returned.
  if (!match(s, location.url.toDecodedForm())) {
    LOG.error("Breakpoint regexp doesn't match url: url = $url, regexp = $s")
  }
  return s
}

internal fun escapePath(backslashAware: Boolean,
               builder: StringBuilder,
               encodedUrl: String,
               start: Int = 0,
               end: Int = encodedUrl.length,
               useCaseSensitiveUrl: Boolean = true) {
  // start and end count code points, not chars, so a surrogate pair is one step.
  val it = encodedUrl.codePoints().skip(start.toLong()).limit(end.toLong() - start).iterator()
  while (it.hasNext()) {
    val c = it.next()
    if (backslashAware && c == '\\'.code) {
      builder.append(ESCAPED_SLASH)
    }
    else if (c != '/'.code) {
      // A character is written as-is when case matters or it has no case (not a letter, or its
      // upper and lower forms are equal).
      if (useCaseSensitiveUrl || (!Character.isLetter(c) || Character.toUpperCase(c) == Character.toLowerCase(c))) {
        // Safe ASCII appears literally. Other characters become a group accepting the raw
        // character or its UTF-8 escape; for example, a space gives (?: |%20).
        if (CharPercentEscaper.isSafe(c)) {
          if (REGEX_CHARS.contains(c)) {
            builder.append('\\')
          }
          builder.appendCodePoint(c)
        }
        else {
          builder.append("(?:")
          if (REGEX_CHARS.contains(c)) {
            builder.append('\\')
          }
          builder.appendCodePoint(c).append('|')
          CharPercentEscaper.escape(c, builder)
          builder.append(')')
        }
      }
      else if (CharPercentEscaper.isSafe(c)) {
        // A case-insensitive safe letter becomes a class of both cases; for example, a gives [aA].
        val upperCase = Character.toUpperCase(c)
        builder.append('[').appendCodePoint(Character.toLowerCase(c)).appendCodePoint(upperCase).append(']')
      }
      else {
        // A non-ASCII letter accepts either case or the escape of the original code point; for
        // example, é gives (?:é|É|%C3%A9).
        builder.append("(?:").appendCodePoint(Character.toLowerCase(c)).append('|').appendCodePoint(Character.toUpperCase(c)).append('|')
        CharPercentEscaper.escape(c, builder)
        builder.append(')')
      }
    }
    else if (backslashAware) {
      builder.append(ESCAPED_SLASH)
    }
    else {
      builder.appendCodePoint(c)
    }
  }
}

fun matches(regExp: String, url: Url): Boolean = match(regExp, url.toExternalForm())

/**
 * find() rather than a full match: only patterns starting with ^ are anchored at the start. A
 * malformed pattern is logged and counts as no match.
 */
fun match(regExp: String, input: String): Boolean {
  try {
    return regExp.toPattern().matcher(input).find()
  }
  catch (e: PatternSyntaxException) {
    LOG.error(e)
  }
  return false
}

/**
 * Sets a line breakpoint in a VM as a breakpoint on every script whose URL matches the breakpoint's file.
 */
class JavaScriptLineBreakpointManager(debugProcess: JavaScriptDebugProcess<*>) : JSLineBreakpointManagerBase(debugProcess) {
  /** A breakpoint on the first line of every script whose URL matches [urlRegExp]. */
  fun setAnyFirstLineBreakpoint(vm: Vm, urlRegExp: String): Breakpoint =
    vm.breakpointManager.setBreakpoint(BreakpointTarget.ScriptRegExp(urlRegExp), 0, 0, null)

  /**
   * One VM breakpoint per location, all with the same condition. A blank condition is sent as
   * null.
   */
  override fun doSetBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>): List<Breakpoint> {
    val locations = getActualLocations(breakpoint, vm, null, null, null, Ref(false), true)
    val condition = breakpoint.conditionExpression?.expression?.ifBlank { null }
    return locations.map { location ->
      vm.breakpointManager.setBreakpoint(BreakpointTarget.ScriptRegExp(createUrlRegExp(location, true)), location.line, location.column, condition)
    }
  }

  /**
   * The locations in the VM where the breakpoint goes: its line in the script loaded from its file (or in the given
   * script). [hasSourceMappedLocation] tells whether one of them came through a source map.
   */
  fun getActualLocations(breakpoint: XLineBreakpoint<*>,
                         vm: Vm,
                         sourceUrl: Url?,
                         script: Script?,
                         column: Int?,
                         hasSourceMappedLocation: Ref<Boolean>,
                         includeGenerated: Boolean): List<Location> {
    // Source maps are consulted only when neither a source URL nor a script is given. A missing
    // file, or no mapped positions, falls through to the plain location.
    if (sourceUrl == null && script == null) {
      // a source of a script's map (loaded or preloaded): the breakpoint goes to the generated positions
      val file = VirtualFileManager.getInstance().findFileByUrl(breakpoint.fileUrl)
      val mapped = if (file == null) emptyList() else getRawLocations(debugProcess, vm, file, breakpoint.line, sourceColumn = column ?: -1)
      if (mapped.isNotEmpty()) {
        hasSourceMappedLocation.set(true)
        return mapped
      }
    }
    // URL precedence: sourceUrl, then the script's URL, then the URL the breakpoint's file maps
    // to.
    val url = sourceUrl ?: script?.url ?: debugProcess.getBreakpointFileUrl(breakpoint.fileUrl)
    // The breakpoint's own line; the column is -1 when none is given.
    return listOf(Location(url, breakpoint.line, column ?: -1, script))
  }
}

/**
 * The URL characters that stand for themselves; any other is percent-escaped (as UTF-8 bytes).
 */
internal object CharPercentEscaper {
  private const val SAFE = "-._~!$&'()*+,;=:@/"

  /**
   * Only code points below 128 can be safe, so letters and digits of other scripts are always
   * escaped.
   */
  fun isSafe(codePoint: Int): Boolean =
    codePoint < 128 && (Character.isLetterOrDigit(codePoint) || SAFE.indexOf(codePoint.toChar()) >= 0)

  fun escape(codePoint: Int, builder: StringBuilder) {
    // One code point may yield several bytes. Each byte is masked to 0..255 so a negative byte
    // prints as two hex digits; for example, -61 gives %C3.
    for (byte in String(Character.toChars(codePoint)).toByteArray(Charsets.UTF_8)) {
      builder.append('%').append("%02X".format(byte.toInt() and 0xFF))
    }
  }
}
