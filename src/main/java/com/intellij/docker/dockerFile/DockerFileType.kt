package com.intellij.docker.dockerFile

import com.intellij.openapi.fileTypes.LanguageFileType

/**
 * The Dockerfile file type; the names it claims are listed where plugin.xml registers it.
 */
class DockerFileType private constructor() : LanguageFileType(DockerLanguage) {
  companion object {
    /**
     * This is the only instance, since the private constructor allows no other.
     */
    @JvmField
    val DOCKER_FILE_TYPE = DockerFileType()
  }
}
