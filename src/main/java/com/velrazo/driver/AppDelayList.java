/*
 * Keeps delay reasons in the order they were added, addressed by zero-based position. item passes
 * the index straight to the list, so an out-of-range position throws, while delete ignores it.
 */
package com.velrazo.driver;

import java.util.ArrayList;

public class AppDelayList {
	private ArrayList<AppDelay> fList = new ArrayList<AppDelay>();
	
	public void clear() {
		fList.clear();
	}
	
	public void add(AppDelay pDelay) {
		fList.add(pDelay);
	}
	public void delete(Integer pIndex) {
		// remove by position, ignoring indexes outside the list
		if (pIndex != null && pIndex >= 0 && pIndex < fList.size())
			fList.remove(pIndex.intValue());
	}
	public AppDelay item(Integer pIndex) {
		return fList.get(pIndex);
	}
	public int count() {
		return fList.size();
	}
}
