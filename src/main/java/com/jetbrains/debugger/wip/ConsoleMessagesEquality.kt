/*
 * Equality predicate object for console messages that hands each comparison to messagesEquals.
 */
package com.jetbrains.debugger.wip

internal object ConsoleMessagesEquality : (Any?, Any?) -> Boolean by ::messagesEquals
