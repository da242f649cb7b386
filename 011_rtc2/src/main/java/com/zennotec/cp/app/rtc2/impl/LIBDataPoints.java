/*
 * Defines the library's integer ids for heating-controller datapoints as constants, which
 * implementing classes such as DPMap can use unqualified. These values are the switch keys
 * throughout DPMap, so they must stay unique, and a new id needs an entry in each of those
 * switches where it applies.
 */
package com.zennotec.cp.app.rtc2.impl;

public interface LIBDataPoints {

   	/**
   	 * Ids 1 to 12 follow IPP indexes 0 to 11 one-to-one, offset by 1.
   	 */
   	public static final int RIO_ON_OFF									= 1;
   	public static final int RIO_FROST_HEAT								= 2;
   	public static final int RIO_ECO										= 3;
   	public static final int RIO_COMFORT									= 4;
   	public static final int RIO_OPMODE_NORMAL							= 5;
   	public static final int RIO_OPMODE_OVERRIDE				  			= 6;
   	public static final int RIO_EXTERNAL_ACTUAL_TEMP		  			= 7;
   	public static final int RIO_MALFUNCTION_EXTERNAL_ACTTEMP	  		= 8;
   	public static final int RIO_CURRENT_SETPOINT			  			= 9;
   	public static final int RIO_OUTDOOR_TEMPERATURE 					= 10;
   	public static final int RIO_BSP_HEATING_COMFORT  					= 11;
   	public static final int RIO_BSP_COOLING_COMFORT 					= 12;
   	/**
   	 * Numbering resumes at 20; 13 to 19 are unassigned and map to -1 or UNKNOWN in DPMap.
   	 */
   	public static final int RIO_RESET_MANUAL_CONTROLS					= 20;
   	public static final int RIO_ACTUATING_VALUE_HEATING                 = 21;
   	public static final int RIO_ACTUATING_VALUE_COOLING                 = 22;
   	public static final int RIO_AV_HEATING_ADD_ON		                = 23;
   	public static final int RIO_AV_COOLING_ADD_ON                       = 24;
   	public static final int RIO_SWITCH_HEATING1_COOLING0                = 25;
   	public static final int RIO_HEATING_STATE  				            = 26;
   	public static final int RIO_COOLING_STATE  				            = 27;
   	public static final int RIO_FAN_LEVEL_MAN_AUTO                      = 28;
   	public static final int RIO_FAN_LEVEL                               = 29;
   	public static final int RIO_FAN_LEVEL_STATE                         = 30;
   	public static final int RIO_SHADOWING                               = 31;
   	public static final int RIO_DEWPOINT_ALERT                          = 32;
   	public static final int RIO_CONDENSATE_ALERT                        = 33;
   	public static final int RIO_SWITCH_CELSIUS0_FAHRENH1                = 34;
   	public static final int RIO_SUMMER_COMPENSATION_ACTIVE              = 35;
   	public static final int RIO_FAN_LEVEL_1                             = 36;
   	public static final int RIO_FAN_LEVEL_2                             = 37;
   	public static final int RIO_FAN_LEVEL_3                             = 38;
   	public static final int RIO_FAN_LEVEL_4                             = 39;
   	public static final int RIO_FAN_LEVEL_5                             = 40;
   	
   	/**
   	 * In DPMap the two current setpoints are real values carried in hundredths, and both carry a
   	 * transmit flag.
   	 */
   	public static final int RIO_CURRENT_SETPOINT_HEATING                = 41;
   	public static final int RIO_CURRENT_SETPOINT_COOLING                = 42;
   	
   	/**
   	 * Ids 43 to 46 have names in DPMap but no IPP index, and RIO_CENTER_DEAD_ZONE also has no data
   	 * type.
   	 */
   	public static final int RIO_EXTENDED_OPMODE = 43;
   	public static final int RIO_CURRENT_FAN_LEVEL = 44;
   	public static final int RIO_HEATING_COOLING_DEMAND = 45;
   	public static final int RIO_CENTER_DEAD_ZONE = 46;
}
