/*
 * Fails the given promise with the channel future's cause when the operation did not succeed. On
 * success it leaves the promise untouched.
 */
package com.jetbrains.debugger.wip

import io.netty.channel.ChannelFuture
import io.netty.util.concurrent.GenericFutureListener
import org.jetbrains.concurrency.AsyncPromise

class RejectOnFailureListener(private val promise: AsyncPromise<*>) : GenericFutureListener<ChannelFuture> {
  override fun operationComplete(future: ChannelFuture) {
    if (!future.isSuccess) {
      promise.setError(future.cause())
    }
  }
}
