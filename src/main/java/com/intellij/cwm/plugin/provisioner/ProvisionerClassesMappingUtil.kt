/*
 * Converts auth tokens both ways between the provisioner and plugin types by passing
 * requestHeaders to the other type's constructor.
 */
package com.intellij.cwm.plugin.provisioner

import com.intellij.cwm.plugin.options.EnterpriseAuthToken
import com.intellij.platform.ide.provisioner.endpoint.AuthToken

fun AuthToken.toCwmAuthToken(): EnterpriseAuthToken {
    return EnterpriseAuthToken(requestHeaders)
}

fun EnterpriseAuthToken.toProvisionerAuthToken(): AuthToken {
    return AuthToken(requestHeaders)
}
