package com.jaltalio.lolguide.client.activity;

/**
 * Whenever the popup menu is dismissed, for any reason, reselects the current tab by passing
 * currentTab to selectTab.
 */
class ToolbarMenuListener implements android.support.v7.widget.PopupMenu.OnDismissListener {

    final MainActivity activity;

    ToolbarMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(android.support.v7.widget.PopupMenu item) {
        activity.selectTab(activity.currentTab);
    }
}
