/*
 * Picks ARGB text and background colours for a day cell from one flag, with one pair of values for
 * today and one for every other day.
 */
package com.solravik.ui;

public class DayColors
{
	public static int textColor(boolean isToday)
	{
		if (isToday)
		{
            return 0xFF999999;
        }
		
		return 0xFF000000;
	}
	
	public static int backgroundColor(boolean isToday)
	{
		if (isToday)
		{
            return 0xFF88BB88;
        }
		
		return 0xFFFFFFFF;
	}
	
	private static final String[] WEEKDAY_NAMES = 
		new String[] { 
				null, 
				"周日",  
				"周一", 
				"周二", 
				"周三", 
				"周四", 
				"周五", 
				"周六",
				null,
				null};
}
