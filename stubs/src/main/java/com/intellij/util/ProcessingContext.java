// Stand-in for the host platform: what a pattern match hands to its provider (nothing here).
package com.intellij.util;

public final class ProcessingContext {
}
