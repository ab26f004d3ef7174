// Stand-in for the remote-development platform: the scheduler that runs protocol work on the event dispatch thread.
package com.jetbrains.rd.platform.protocol

object EdtScheduler
