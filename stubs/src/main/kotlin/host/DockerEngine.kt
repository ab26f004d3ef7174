// Stand-in for a Docker engine, which can't be had here: it keeps the images it is given and lists them.
package host

object DockerEngine {
  private val images = mutableListOf<String>()

  @Synchronized
  fun addImage(name: String) {
    if (name !in images) images += name
    Host.log("Docker engine: image $name")
  }

  @Synchronized
  fun images(): List<String> = images.toList()
}
