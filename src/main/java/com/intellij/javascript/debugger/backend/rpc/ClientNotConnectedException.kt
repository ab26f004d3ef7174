/*
 * Thrown when a request's target client has not connected within the wait.
 */
package com.intellij.javascript.debugger.backend.rpc

class ClientNotConnectedException(message: String) : IllegalStateException(message)
