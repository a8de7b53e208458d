/*
 * Gives consecutive step keys from zero in declaration order: setup 0, activation 1, update
 * request 2.
 */
package com.duowan.yytv.startup;

public class StartStep {
	private static int nextStep = 0;

	public static final int STEP_SETUP = nextStep++;
	
	public static final int STEP_ACTIVE_PLUGIN = nextStep++;
	
	public static final int STEP_REQUEST_UPDATE = nextStep++;

}
