// Stand-in for the host platform: the key that marks a tab to be synced to remote clients.
package com.intellij.ui.viewModel.extraction;

import com.intellij.openapi.util.Key;

public final class ToolWindowContentExtractor {
  public static final Key<Boolean> SYNC_TAB_TO_REMOTE_CLIENTS = Key.create("SYNC_TAB_TO_REMOTE_CLIENTS");
}
