// Stand-in for the RPC library: remote API declarations and their descriptors.
package fleet.rpc

import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS)
annotation class Rpc

interface RemoteApi<Metadata>

class RemoteApiDescriptor<T : RemoteApi<*>>(val apiClass: KClass<T>)

inline fun <reified T : RemoteApi<*>> remoteApiDescriptor(): RemoteApiDescriptor<T> = RemoteApiDescriptor(T::class)
