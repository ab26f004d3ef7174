/*
 * Builds the join link a host shares, either the plain join URL or one whose fragment carries
 * product code, certificate fingerprint and new-UI state.
 */
package com.intellij.cwm.connection.backend.join

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.platform.split.connection.impl.SelfSignedCertificate
import com.intellij.ui.NewUiValue
import com.intellij.util.withFragment
import com.intellij.util.text.VersionComparatorUtil
import com.jetbrains.codeWithMe.lobby.CodeWithMeFeature
import com.jetbrains.codeWithMe.lobby.CreateSessionResponse
import com.jetbrains.codeWithMe.lobby.ServerInfoResponse
import java.net.URI
import org.jetbrains.annotations.ApiStatus

fun CreateSessionResponse.getShareableJoinLink(hostCertificate: SelfSignedCertificate.SelfSignedCertificateData): URI {
  // Short links need both the local setting and the server's feature list; otherwise the fragment
  // is added.
  if (RdServerJoinLinkManager.isShortLinksEnabled() && hostFeaturesToEnable.contains(CodeWithMeFeature.ShortLinks)) {
    return joinUrl
  }
  val productCode = ApplicationInfo.getInstance().build.productCode
  return joinUrl.withFragment("p=$productCode&fp=${hostCertificate.fingerprint}&newUi=${NewUiValue.isEnabled()}")
}

/**
 * True when the lobby build number compares at or above 1952.
 */
@ApiStatus.Internal
fun ServerInfoResponse.isSupportsNewUi(): Boolean =
  VersionComparatorUtil.compare(lobbyServerBuildNumber, "1952") >= 0
