/*
 * Holds a single public string field, with no other state or behaviour.
 */
package com.beldatec.android.event;

public class TestEvent {
	
	public String sss;
}
