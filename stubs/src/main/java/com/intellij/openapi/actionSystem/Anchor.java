// Stand-in for the host platform: where an action goes in a group relative to another.
package com.intellij.openapi.actionSystem;

public enum Anchor { FIRST, LAST, BEFORE, AFTER }
