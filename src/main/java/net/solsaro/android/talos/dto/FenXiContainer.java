/*
 * Holds one static string shared by all code in the process.
 */
package net.solsaro.android.talos.dto;

public class FenXiContainer {

	public static String data ;
	
}
