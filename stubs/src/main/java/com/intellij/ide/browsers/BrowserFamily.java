// Stand-in for the host platform: the families of web browsers the IDE knows.
package com.intellij.ide.browsers;

public enum BrowserFamily { CHROME, FIREFOX, SAFARI, EDGE }
