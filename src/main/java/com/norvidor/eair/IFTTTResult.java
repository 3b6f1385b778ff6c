/*
 * Holds the IFTTT list that the native parser returns, starting empty.
 */
package com.norvidor.eair;

import java.util.ArrayList;

public class IFTTTResult {
	
	public ArrayList<IFTTT> iftttList =  new ArrayList<IFTTT>();
}
