/*
 * Holds the Docker icon, loaded by IconLoader from plugin resources.
 */
package com.intellij.docker

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object DockerIcons {
  @JvmField
  val Docker: Icon = IconLoader.getIcon("/icons/docker.svg", DockerIcons::class.java)
}
