// Stand-in for the host platform: a string as a path, where it is one.
package com.intellij.openapi.util.io

import java.nio.file.InvalidPathException
import java.nio.file.Path

fun String.toNioPathOrNull(): Path? = try { Path.of(this) } catch (e: InvalidPathException) { null }
