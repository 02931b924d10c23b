/*
 * Opens a mail composer addressed to the contact email from the owning activity's string resources
 * when the bound view is clicked, through a mailto intent that the activity starts.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jaltalio.lolguide.client2.R;

class ContactEmailClickListener implements View.OnClickListener {
    final AppInfoActivity activity;

    ContactEmailClickListener(AppInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String email = this.activity.context.getResources().getString(R.string.contact_email);

        // ACTION_SENDTO with a mailto URI hands the address to an email app as the recipient.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
            "mailto", email, null));
        activity.startActivity(emailIntent);
    }
}
