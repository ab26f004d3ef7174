// Stand-in for the host platform: icons across the RPC boundary (an id for an icon and the icon for an id).
package com.intellij.ide.ui.icons

import javax.swing.Icon

class IconId(internal val icon: Icon)

fun Icon.rpcId(): IconId = IconId(this)

fun icon(id: IconId): Icon = id.icon
