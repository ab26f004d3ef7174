// Stand-in for the host platform: what a run shows in its tool window.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

public interface ExecutionConsole extends Disposable {
}
