// Stand-in for the host platform: the kind of a message shown in a balloon.
package com.intellij.openapi.ui;

public enum MessageType { INFO, WARNING, ERROR }
