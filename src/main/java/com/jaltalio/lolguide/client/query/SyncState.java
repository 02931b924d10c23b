package com.jaltalio.lolguide.client.query;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because this class is Serializable, everything put in items must be serializable too.
 */
public class SyncState implements Serializable {
    public int state = 0;
    public String label = null;
    public long createdAt = 0;
    public long updatedAt = 0;
    public String note = null;
    public ArrayList items = new ArrayList();
}
