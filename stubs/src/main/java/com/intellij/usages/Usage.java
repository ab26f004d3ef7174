// Stand-in for the host platform: one usage found by find usages.
package com.intellij.usages;

public interface Usage {
}
