/*
 * Maps the Docker welcome-screen feature key to the tool window it uses, by overriding the base
 * backend's properties.
 */
package com.intellij.go.welcomeScreen.docker

import com.intellij.platform.ide.nonModalWelcomeScreen.backend.WelcomeScreenToolwindowFeatureBackend

/**
 * Go docker backend provider
 */
class GoDockerFeatureBackend : WelcomeScreenToolwindowFeatureBackend() {
  override val featureKey: String = "docker.toolwindow"
  override val toolWindowId: String = "Services"
}
