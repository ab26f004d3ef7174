// Stand-in for the rd library: printing a value for the log.
package com.jetbrains.rd.util.string

fun Any?.printToString(): String = toString()
