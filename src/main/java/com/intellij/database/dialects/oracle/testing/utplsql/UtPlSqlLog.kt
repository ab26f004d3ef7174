package com.intellij.database.dialects.oracle.testing.utplsql

import com.intellij.openapi.diagnostic.logger

/**
 * Shared logger for this package, filed under the UtPlSqlHandler category.
 */
internal val LOG = logger<UtPlSqlHandler>()
