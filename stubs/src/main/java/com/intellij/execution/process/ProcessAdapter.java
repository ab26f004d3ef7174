// Stand-in for the host platform: a process listener that overrides only what it needs.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
