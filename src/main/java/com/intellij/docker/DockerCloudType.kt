package com.intellij.docker

import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.remoteServer.ServerType

/**
 * The Docker type of remote servers; registered in plugin.xml, with its run configuration type.
 */
class DockerCloudType : ServerType<DockerCloudConfiguration>("docker") {
  override fun createDefaultConfiguration(): DockerCloudConfiguration = DockerCloudConfiguration()

  companion object {
    // Throws instead of returning null when the type is not registered as a server type extension.
    @JvmStatic
    fun getInstance(): DockerCloudType = EP_NAME.findExtension(DockerCloudType::class.java)!!

    // Looks up the registered instance instead of creating one.
    @JvmStatic
    fun getRunConfigurationType(): DockerRunConfigurationType = ConfigurationTypeUtil.findConfigurationType(DockerRunConfigurationType::class.java)
  }
}
