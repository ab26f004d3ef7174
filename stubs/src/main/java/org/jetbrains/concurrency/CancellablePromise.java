// Stand-in for the host platform: a result to come, that can be cancelled.
package org.jetbrains.concurrency;

import java.util.concurrent.Future;

public interface CancellablePromise<T> extends Future<T> {
}
