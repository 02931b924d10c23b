/*
 * Forwards a sub item's line weight to one branch of its ItemTreeLine, which then redraws.
 */
package com.jaltalio.lolguide.client.widget;

class BranchLineListener implements TreeLineListener {

	final ItemTreeLine line;
	final int index;

	BranchLineListener(ItemTreeLine line, int index) {
		this.line = line;
		this.index = index;
	}

	@Override
	public void setLineWeight(float weight) {
		line.setBranchWeight(index, weight);
	}
}
