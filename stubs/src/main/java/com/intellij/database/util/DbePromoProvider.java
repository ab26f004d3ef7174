// Stand-in for the database plug-in: the project service behind its promo button.
package com.intellij.database.util;

import com.intellij.openapi.actionSystem.DataContext;

public interface DbePromoProvider {
  String getPromoButtonText();

  void executePromoButtonAction(DataContext dataContext);
}
