// Stand-in for the host platform: the service accessors.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)

inline fun <reified T : Any> ClientProjectSession.service(): T = getService(T::class.java)

inline fun <reified T : Any> com.intellij.openapi.application.Application.service(): T = getService(T::class.java)

/**
 * Fetches synchronously here, while the platform's version may suspend as the service initializes.
 */
suspend inline fun <reified T : Any> com.intellij.openapi.application.Application.serviceAsync(): T = getService(T::class.java)

suspend inline fun <reified T : Any> Project.serviceAsync(): T = getService(T::class.java)
