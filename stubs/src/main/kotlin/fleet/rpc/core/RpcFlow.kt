// Stand-in for the RPC library: a flow that crosses the RPC boundary.
package fleet.rpc.core

typealias RpcFlow<T> = kotlinx.coroutines.flow.Flow<T>
