// Stand-in for a Docker engine, which can't be had here: it keeps the images it is given or builds, lists them, and
// prints the build and run requests it receives.
package host

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest

object DockerEngine {
  private val images = mutableListOf<String>()
  private var containers = 0

  @Synchronized
  fun addImage(name: String) {
    if (name !in images) images += name
    Host.log("Docker engine: image $name")
  }

  @Synchronized
  fun images(): List<String> = images.toList()

  /** Builds the Dockerfile with the context folder on the server; the image kept is named by a digest of both. */
  @Synchronized
  fun build(server: String, dockerfile: Path, contextFolder: Path): String {
    if (!Files.isDirectory(contextFolder)) throw IOException("context folder $contextFolder not found")
    val digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(dockerfile) + contextFolder.toString().toByteArray())
    // Keeps 12 hex digits, where a Docker engine's image IDs carry 64.
    val image = "sha256:" + digest.take(6).joinToString("") { "%02x".format(it) }
    if (image !in images) images += image
    Host.log("Docker engine '$server': build $dockerfile with context folder $contextFolder: image $image")
    return image
  }

  /** Runs the image on the server in a new container. */
  @Synchronized
  fun run(server: String, image: String): String {
    val container = "container-${++containers}"
    Host.log("Docker engine '$server': run image $image: $container")
    return container
  }
}
