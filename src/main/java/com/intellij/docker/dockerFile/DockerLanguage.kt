/*
 * The Docker language object, id "Docker", used by the Dockerfile type and PSI file.
 */
package com.intellij.docker.dockerFile

import com.intellij.lang.Language

object DockerLanguage : Language("Docker")
