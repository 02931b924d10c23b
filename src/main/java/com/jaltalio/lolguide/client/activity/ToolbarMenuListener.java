package com.jaltalio.lolguide.client.activity;

class ToolbarMenuListener implements android.support.v7.widget.ad {

    final MainActivity activity;

    ToolbarMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Reselects the current tab whatever item is passed.
     */
    @Override
    public void a(android.support.v7.widget.ac item) {
        activity.selectTab(activity.currentTab);
    }
}
