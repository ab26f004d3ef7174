// Stand-in for the host platform: whether a stored state is shared between machines (not here).
package com.intellij.openapi.components;

public enum RoamingType { DEFAULT, PER_OS, LOCAL, DISABLED }
