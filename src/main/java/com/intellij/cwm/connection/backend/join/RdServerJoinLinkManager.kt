package com.intellij.cwm.connection.backend.join

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

/**
 * Shared logger for the join package, categorized under RdServerJoinLinkManager.
 */
internal val LOG: Logger = logger<RdServerJoinLinkManager>()
