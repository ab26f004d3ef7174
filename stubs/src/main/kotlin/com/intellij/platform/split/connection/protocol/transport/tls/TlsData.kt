// Stand-in for the remote-development connection layer: what a TLS handshake is made with.
package com.intellij.platform.split.connection.protocol.transport.tls

import com.intellij.platform.split.connection.impl.SelfSignedCertificate
import com.jetbrains.rdserver.connection.certificate.ServerTrustManager

class TlsData(val isServer: Boolean, val trustManager: ServerTrustManager, val certificate: () -> SelfSignedCertificate.SelfSignedCertificateData)
