/*
 * An empty main entry point that does nothing when run.
 */
package com.rentezo.linqibike.utils;

public class Snippet {

	/**
	 * Parameters:
	 * args - Command line arguments, unused.
	 */

	public static void main(String[] args) {
		
	}

}
