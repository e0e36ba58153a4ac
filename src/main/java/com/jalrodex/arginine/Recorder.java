/*
 * Keeps a list of Entry records, each pairing the two ints t and a.
 */
package com.jalrodex.arginine;

import java.util.ArrayList;

public class Recorder
{
	ArrayList<Entry> actions = new ArrayList<Entry>();

	public static class Entry
	{
		public Entry()
		{
		}
		
		public Entry(int t, int a)
		{
			this.t = t;
			this.a = a;
		}

		int t;
		int a;
	}
	
	
}
