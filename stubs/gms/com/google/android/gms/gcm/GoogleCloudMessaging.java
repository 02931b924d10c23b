/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which no registry here serves. It holds
 * only what client/support/GcmRegistrar and GcmRegisterTask call, and uses no network: register
 * returns a registration id made once for this install and kept in the app's files dir; send has
 * no upstream channel and drops the message.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The same id comes back for every call until the app's files are cleared.
     */
    public synchronized String register(String... senderIds) throws IOException {
        File file = new File(context.getFilesDir(), "gcm_registration_id");
        if (file.exists()) {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        String regId = "standin-" + UUID.randomUUID();
        Files.write(file.toPath(), regId.getBytes(StandardCharsets.UTF_8));
        return regId;
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
    }
}
