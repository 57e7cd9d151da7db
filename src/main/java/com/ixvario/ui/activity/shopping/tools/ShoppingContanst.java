/*
 * Holds one mutable static string, shared app-wide, that starts empty.
 */
package com.ixvario.ui.activity.shopping.tools;

public class ShoppingContanst {
	//购物车类型
	public static String ShoppingType = "";

}
