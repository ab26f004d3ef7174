/*
 * Declares a file-level logger whose category is ProvisionedCodeWithMeEnterpriseConfiguration, and
 * a private provisioner identifier constant.
 */
package com.intellij.cwm.plugin.provisioner

import com.intellij.openapi.diagnostic.logger

internal val logger = logger<ProvisionedCodeWithMeEnterpriseConfiguration>()

@Suppress("SpellCheckingInspection")
private const val CodeWithMeProvisionerId = "CWM"
