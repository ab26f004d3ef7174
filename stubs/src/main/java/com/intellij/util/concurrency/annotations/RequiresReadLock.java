// Stand-in for the host platform: marks code that runs under the read lock.
package com.intellij.util.concurrency.annotations;

public @interface RequiresReadLock {}
