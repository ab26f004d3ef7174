// Stand-in for the remote-development client: the show-usages popup's manager; a sink set here gets the future of the
// usages each search will find.
package com.jetbrains.rdclient.usages.popup

import com.intellij.openapi.components.Service
import java.util.concurrent.Future

@Service
class FrontendShowUsagesManager {
  @Volatile
  private var sink: ((Future<*>) -> Unit)? = null

  fun setSink(sink: ((Future<*>) -> Unit)?) {
    this.sink = sink
  }

  /** The popup shows the search's usages; the sink, if any, gets them too. */
  fun usagesFound(usages: Future<*>) {
    sink?.invoke(usages)
  }
}
