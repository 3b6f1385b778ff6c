/*
 * Pairs a resource id with an integer type value in two public mutable fields, with no logic.
 */
package com.norvidor.honyar.data;

public class TypeValue {

	public int resId;
	public int typeVale;
}
