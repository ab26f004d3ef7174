// Stand-in for the remote-development connection layer: the host's session certificate, here a fresh key pair whose
// public key's SHA-256 is the fingerprint that join links carry.
package com.intellij.platform.split.connection.impl

import java.security.KeyPairGenerator
import java.security.MessageDigest

object SelfSignedCertificate {
  class SelfSignedCertificateData(val fingerprint: String)

  val cwmSessionCertificateData: Lazy<SelfSignedCertificateData> = lazy {
    val keyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    val digest = MessageDigest.getInstance("SHA-256").digest(keyPair.public.encoded)
    SelfSignedCertificateData(digest.joinToString("") { "%02x".format(it) })
  }
}
