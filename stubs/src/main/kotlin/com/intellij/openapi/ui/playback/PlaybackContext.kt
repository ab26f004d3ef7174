// Stand-in for the host platform: what a playback script command runs against.
package com.intellij.openapi.ui.playback

import com.intellij.openapi.project.Project

class PlaybackContext(val project: Project)
