/*
 * Name search for SaleHistoryListActivity that copies the full text into the activity's
 * conditionSearch after each edit and then calls loadItems(true); the two earlier TextWatcher
 * callbacks are empty.
 */
package com.jaltalio.lolguide.client.activity;

import android.text.Editable;
import android.text.TextWatcher;

class SaleHistorySearchTextWatcher implements TextWatcher {

    final SaleHistoryListActivity activity;

    SaleHistorySearchTextWatcher(SaleHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs on every edit, deletions included, so clearing the field passes an empty string on.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // A new keyword restarts the paging from the first page.
        activity.conditionSearch = s.toString();
        activity.loadItems(true);
    }
}
