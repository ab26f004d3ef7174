// Stand-in for the remote-development protocol: a call to the other side; both sides are in this process, so the
// other side's handler runs directly.
package com.jetbrains.rd.framework.impl

class RdCall<TReq, TRes>(private val handler: suspend (TReq) -> TRes) {
  suspend fun startSuspending(request: TReq): TRes = handler(request)
}
