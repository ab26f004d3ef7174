// Stand-in for the host platform: what a started run shows (its console and process); nothing is shown here.
package com.intellij.execution;

public interface ExecutionResult {
}
