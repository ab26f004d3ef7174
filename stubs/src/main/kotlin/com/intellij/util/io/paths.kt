// Stand-in for the host platform: file helpers over NIO paths.
package com.intellij.util.io

import java.nio.file.DirectoryStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes

/** The file's attributes, or null when it does not exist. */
fun Path.basicAttributesIfExists(): BasicFileAttributes? =
  try {
    Files.readAttributes(this, BasicFileAttributes::class.java)
  }
  catch (e: java.io.IOException) {
    null
  }

fun makeFilter(filter: (Path) -> Boolean): DirectoryStream.Filter<Path> = DirectoryStream.Filter { filter(it) }
