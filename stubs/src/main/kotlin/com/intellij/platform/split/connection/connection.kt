// Stand-in for the remote-development connection layer: the kinds of transport and why a session ended.
package com.intellij.platform.split.connection

enum class TransportType { WsRelay, TurnRelayQuic, Peer2PeerQuic, DirectTcp, Unknown }

enum class SessionEndedReason { HostTerminated, ProjectClosed }
