package com.jaltalio.lolguide.client.widget;

/**
 * Handed to a sub item of the "built from" tree so that it can tell the line above it how wide
 * its own branch is.
 */
public interface TreeLineListener {
	void setLineWeight(float weight);
}
