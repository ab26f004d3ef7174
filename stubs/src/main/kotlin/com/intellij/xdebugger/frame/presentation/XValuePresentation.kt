// Stand-in for the host platform: a value's presentation, under its package name.
package com.intellij.xdebugger.frame.presentation

typealias XValuePresentation = com.intellij.xdebugger.frame.XValuePresentation
