package com.intellij.kubernetes.api

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/**
 * Application-wide Kubernetes state: the namespaces the user marked as favourites.
 */
@Service(Service.Level.APP)
class KubernetesApiGlobalPersistence {
  /**
   * An insertion-ordered set, so favourites keep the order they were added in.
   */
  val favoriteNamespaces: MutableSet<String> = linkedSetOf()

  companion object {
    @JvmStatic
    fun getInstance(): KubernetesApiGlobalPersistence = service()
  }
}
