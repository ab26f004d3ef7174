package com.intellij.kubernetes.frontend

import kotlinx.serialization.Serializable

/**
 * A context of the user's kubeconfig: its name and the namespace it names, if any.
 */
@Serializable
data class FrontendKubernetesContext(val name: String, val namespace: String? = null)
