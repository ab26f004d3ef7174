// Stand-in for the remote-development host: the TLS trust manager that checks the session named in a guest's certificate.
package com.jetbrains.rdserver.connection.certificate

class ServerTrustManager(val requireClientCertificate: Boolean, val isSessionAccepted: (String?) -> Boolean)
