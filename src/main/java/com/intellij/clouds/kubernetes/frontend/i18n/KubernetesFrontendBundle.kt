package com.intellij.clouds.kubernetes.frontend.i18n

import org.jetbrains.annotations.NonNls

/**
 * Base name of a resource bundle, resolved on the classpath as
 * messages/KubernetesFrontendBundle.properties.
 */
private const val BUNDLE: @NonNls String = "messages.KubernetesFrontendBundle"
