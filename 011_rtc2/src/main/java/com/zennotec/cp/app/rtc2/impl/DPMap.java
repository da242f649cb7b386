/*
 * Translates heating-controller datapoints between two numbering schemes, and between raw integers
 * and typed Java values. An IPP index (0 to 34) and a library id from LIBDataPoints are mapped
 * both ways by two mirrored switches, so a change to one table must be made in the other as well.
 * getDPType picks the wire type of a library id, partly from the Config passed in.
 * convertData(int, int, Config) uses that type to turn a raw integer into a Boolean, Long or
 * Double, and the other convertData overloads turn a value back into a raw integer. getDPName and
 * the two rounding helpers serve logging and setpoint handling.
 */
package com.zennotec.cp.app.rtc2.impl;

public class DPMap implements LIBDataPoints {

	/**
	 * Maps an IPP index to its library id. Indexes 0 to 11 land on ids 1 to 12, then index 12
	 * jumps to RIO_RESET_MANUAL_CONTROLS (20) because library ids 13 to 19 are unassigned. Any
	 * index outside 0 to 34 yields -1, so callers must check for it before using the id.
	 */
	public static int convertIPP2Lib(int ippID) 
	{
		switch (ippID) {
		case  0: return RIO_ON_OFF;
		case  1: return RIO_FROST_HEAT;
		case  2: return RIO_ECO;
		case  3: return RIO_COMFORT;
		case  4: return RIO_OPMODE_NORMAL;
		case  5: return RIO_OPMODE_OVERRIDE;
		case  6: return RIO_EXTERNAL_ACTUAL_TEMP;
		case  7: return RIO_MALFUNCTION_EXTERNAL_ACTTEMP;
		case  8: return RIO_CURRENT_SETPOINT;
		case  9: return RIO_OUTDOOR_TEMPERATURE;
		case 10: return RIO_BSP_HEATING_COMFORT;
		case 11: return RIO_BSP_COOLING_COMFORT;
		case 12: return RIO_RESET_MANUAL_CONTROLS;
		case 13: return RIO_ACTUATING_VALUE_HEATING;
		case 14: return RIO_ACTUATING_VALUE_COOLING;
		case 15: return RIO_AV_HEATING_ADD_ON;
		case 16: return RIO_AV_COOLING_ADD_ON;
		case 17: return RIO_SWITCH_HEATING1_COOLING0;
		case 18: return RIO_HEATING_STATE;
		case 19: return RIO_COOLING_STATE;
		case 20: return RIO_FAN_LEVEL_MAN_AUTO;
		case 21: return RIO_FAN_LEVEL;
		case 22: return RIO_FAN_LEVEL_STATE;
		case 23: return RIO_SHADOWING;
		case 24: return RIO_DEWPOINT_ALERT;
		case 25: return RIO_CONDENSATE_ALERT;
		case 26: return RIO_SWITCH_CELSIUS0_FAHRENH1;
		case 27: return RIO_SUMMER_COMPENSATION_ACTIVE;
		case 28: return RIO_FAN_LEVEL_1;
		case 29: return RIO_FAN_LEVEL_2;
		case 30: return RIO_FAN_LEVEL_3;
		case 31: return RIO_FAN_LEVEL_4;
		case 32: return RIO_FAN_LEVEL_5;
		case 33: return RIO_CURRENT_SETPOINT_HEATING;
		case 34: return RIO_CURRENT_SETPOINT_COOLING;
		default: return -1;
		}
	}
	
	
	/**
	 * Inverse of convertIPP2Lib: for every id listed here, convertIPP2Lib(convertLib2IPP(id)) ==
	 * id. The ids 43 to 46 (extended opmode, current fan level, heating/cooling demand, center
	 * dead zone) have no IPP index and return -1, as unknown ids do.
	 */
	public static int convertLib2IPP(int libID)
	{
		switch (libID) {
		case RIO_ON_OFF:                        return  0;
		case RIO_FROST_HEAT:                    return  1;
		case RIO_ECO:                           return  2;
		case RIO_COMFORT:                       return  3;
		case RIO_OPMODE_NORMAL:                 return  4;
		case RIO_OPMODE_OVERRIDE:               return  5;
		case RIO_EXTERNAL_ACTUAL_TEMP:          return  6;
		case RIO_MALFUNCTION_EXTERNAL_ACTTEMP:  return  7;
		case RIO_CURRENT_SETPOINT:              return  8;
		case RIO_OUTDOOR_TEMPERATURE:           return  9;
		case RIO_BSP_HEATING_COMFORT:           return 10;
		case RIO_BSP_COOLING_COMFORT:           return 11;
		case RIO_RESET_MANUAL_CONTROLS:         return 12;
		case RIO_ACTUATING_VALUE_HEATING:       return 13;
		case RIO_ACTUATING_VALUE_COOLING:       return 14;
		case RIO_AV_HEATING_ADD_ON:             return 15;
		case RIO_AV_COOLING_ADD_ON:             return 16;
		case RIO_SWITCH_HEATING1_COOLING0:      return 17;
		case RIO_HEATING_STATE:                 return 18;
		case RIO_COOLING_STATE:                 return 19;
		case RIO_FAN_LEVEL_MAN_AUTO:            return 20;
		case RIO_FAN_LEVEL:                     return 21;
		case RIO_FAN_LEVEL_STATE:               return 22;
		case RIO_SHADOWING:                     return 23;
		case RIO_DEWPOINT_ALERT:                return 24;
		case RIO_CONDENSATE_ALERT:              return 25;
		case RIO_SWITCH_CELSIUS0_FAHRENH1:      return 26;
		case RIO_SUMMER_COMPENSATION_ACTIVE:    return 27;
		case RIO_FAN_LEVEL_1:                   return 28;
		case RIO_FAN_LEVEL_2:                   return 29;
		case RIO_FAN_LEVEL_3:                   return 30;
		case RIO_FAN_LEVEL_4:                   return 31;
		case RIO_FAN_LEVEL_5:                   return 32;
		case RIO_CURRENT_SETPOINT_HEATING:      return 33;
		case RIO_CURRENT_SETPOINT_COOLING:      return 34;
		default: return -1;
		}
	}
	
	/* data types: 1 = boolean, 5 = integer, 9 = real (value * 100) */
	public static byte getDPType(int lib_id, Config conf) {
		   // The Config is read only for the four actuating-value ids, so a null conf is tolerated
		   // for every other id. Those four are boolean when the configured control type is 1 (or
		   // 4, for the main heating and cooling values) and integer otherwise; for example,
		   // heat_cntrl_type 2 makes RIO_ACTUATING_VALUE_HEATING type 5. RIO_CENTER_DEAD_ZONE and
		   // unknown ids fall through to -1.
		   switch (lib_id) {
		   case RIO_ON_OFF:			                return 1;
		   case RIO_FROST_HEAT:			            return 1;
		   case RIO_ECO:			                return 1;
		   case RIO_COMFORT:			            return 1;
		   case RIO_OPMODE_NORMAL:			        return 5;/*opmode*/
		   case RIO_OPMODE_OVERRIDE:			    return 5;/* opmode */
		   case RIO_EXTERNAL_ACTUAL_TEMP:			return 9;
		   case RIO_MALFUNCTION_EXTERNAL_ACTTEMP:   return 1;
		   case RIO_CURRENT_SETPOINT:			    return 9;
		   case RIO_OUTDOOR_TEMPERATURE:			return 9;
		   case RIO_BSP_HEATING_COMFORT:			return 9;
		   case RIO_BSP_COOLING_COMFORT:			return 9;
		   case RIO_RESET_MANUAL_CONTROLS:			return 1;
		   case RIO_EXTENDED_OPMODE: return 5; /* opmode */
		   case RIO_CURRENT_FAN_LEVEL: return 5;
		   case RIO_HEATING_COOLING_DEMAND: return 5;
		   case RIO_ACTUATING_VALUE_HEATING: {if (conf.heat_cntrl_type == 1 ||
		   		conf.heat_cntrl_type == 4) return 1;
		              					  else return 5;
		   }
		   case RIO_ACTUATING_VALUE_COOLING: {if (conf.cool_cntrl_type == 1 ||
		   		conf.cool_cntrl_type == 4) return 1;
		              					  else return 5;
		   }
		   case RIO_AV_HEATING_ADD_ON:       {if (conf.add_heat_type == 1)
		                           					return 1;
		                       				 else return 5;
		   }
		   case RIO_AV_COOLING_ADD_ON:       {if (conf.add_cool_type == 1)
		                           					return 1;
		                       				else return 5;
		   }
		   case RIO_SWITCH_HEATING1_COOLING0: return 1;
		   case RIO_HEATING_STATE:          return 1;
		   case RIO_COOLING_STATE:          return 1;
		   case RIO_FAN_LEVEL_MAN_AUTO:     return 1;
		   case RIO_FAN_LEVEL:              return 5;
		   case RIO_FAN_LEVEL_STATE:        return 5;
		   case RIO_SHADOWING:              return 1;
		   case RIO_DEWPOINT_ALERT:         return 1;
		   case RIO_CONDENSATE_ALERT:       return 1;
		   case RIO_SWITCH_CELSIUS0_FAHRENH1: return 1;
		   case RIO_SUMMER_COMPENSATION_ACTIVE: return 1;
		   case RIO_FAN_LEVEL_1:    return 1;
		   case RIO_FAN_LEVEL_2:    return 1;
		   case RIO_FAN_LEVEL_3:    return 1;
		   case RIO_FAN_LEVEL_4:    return 1;
		   case RIO_FAN_LEVEL_5:    return 1;
		   case RIO_CURRENT_SETPOINT_HEATING:    return 9;
		   case RIO_CURRENT_SETPOINT_COOLING:    return 9;
		   default:                return -1;
		   }
		}
	
	
	/* tells whether the given library datapoint carries a transmit flag */
	public static boolean hasTransmitFlag(int dpID) {
		// Ten ids return true: the four operating-mode switches, both opmode values, the
		// heating/cooling switch, fan manual/auto and the two current setpoints. Every other id,
		// including unknown ones, returns false.
		switch(dpID) {
		case RIO_ON_OFF:
		case RIO_FROST_HEAT:
		case RIO_ECO:
		case RIO_COMFORT:
		case RIO_OPMODE_NORMAL:
		case RIO_OPMODE_OVERRIDE:
		case RIO_SWITCH_HEATING1_COOLING0:
		case RIO_FAN_LEVEL_MAN_AUTO:
		case RIO_CURRENT_SETPOINT_HEATING:
		case RIO_CURRENT_SETPOINT_COOLING:
			return true;
		default: return false;
		}
	}
	
	

	static byte raw[] = new byte[2];
	

	/**
	 * Decodes a raw integer through getDPType, so the same raw value can decode differently
	 * depending on the Config. For boolean types only exactly 1 gives TRUE, while 2 or -1 give
	 * FALSE; integer types become a Long; real types are divided by 100, so 2150 becomes 21.5. An
	 * id without a type (-1) returns null, which callers have to handle.
	 */
	public static Object convertData(int value, int dpID, Config conf) {
		
		int dataType = getDPType(dpID, conf);
		switch (dataType) {
		case 1:
			if (value == 1) return Boolean.TRUE;
			else return Boolean.FALSE;
		case 5:
			return new Long(value);
		case 9:
			return new Double((double)value/100.0);
		default:
			return null;
		}
	}
	
	/**
	 * Reverse of the boolean decoding: true encodes as 1 and false as 0.
	 */
	public static int convertData(boolean b) {
		return (b? 1:0);

	}

	/**
	 * The cast keeps only the low 32 bits, so longs beyond the int range do not round-trip.
	 */
	public static int convertData(long l) {
		return (int)l;
	}
	
	/**
	 * Snaps to the nearest half degree before scaling, so 21.3 becomes 21.5 and then 2150, giving
	 * multiples of 50.
	 */
	public static int convertData(double d) {
		return (int)(roundSetpointDouble(d)*100.0);
	}
	
	/**
	 * Dispatches on the runtime type with the same encodings as the typed overloads, and accepts
	 * Integer alongside Long through Number.intValue. Any other type, and null, returns -1, which
	 * a caller cannot tell apart from an encoded integer -1.
	 */
	public static int convertData(Object o) {
		if (o instanceof Boolean) return (((Boolean)o).booleanValue()? 1:0);
		else if (o instanceof Long || o instanceof Integer) return ((Number)o).intValue();
		else if (o instanceof Double) return (int)(roundSetpointDouble(((Double)o).doubleValue())*100.0);
		else return -1;
	}
	
	/**
	 * Names are padded with spaces to 32 characters, the length of the longest, so log columns
	 * line up; unknown ids give an unpadded UNKNOWN:<id>. Unlike the conversion tables, this
	 * switch also covers ids 43 to 46.
	 */
	public static String getDPName(int libID) {

		   switch (libID) {
		   case RIO_ON_OFF:                  return"RIO_ON_OFF                      ";
		   case RIO_FROST_HEAT:              return"RIO_FROST_HEAT                  ";
		   case RIO_ECO     :                return"RIO_ECO                         ";
		   case RIO_COMFORT:                 return"RIO_COMFORT                     ";
		   case RIO_OPMODE_NORMAL:           return"RIO_OPMODE_NORMAL               ";
		   case RIO_OPMODE_OVERRIDE:         return"RIO_OPMODE_OVERRIDE             ";
		   case RIO_EXTERNAL_ACTUAL_TEMP:           return"RIO_EXTERNAL_ACTUAL_TEMP        ";
		   case RIO_MALFUNCTION_EXTERNAL_ACTTEMP:   return"RIO_MALFUNCTION_EXTERNAL_ACTTEMP";
		   case RIO_CURRENT_SETPOINT:               return"RIO_CURRENT_SETPOINT            ";
		   case RIO_OUTDOOR_TEMPERATURE:            return"RIO_OUTDOOR_TEMPERATURE         ";
		   case RIO_BSP_HEATING_COMFORT:            return"RIO_BSP_HEATING_COMFORT         ";
		   case RIO_BSP_COOLING_COMFORT:            return"RIO_BSP_COOLING_COMFORT         ";
		   case RIO_RESET_MANUAL_CONTROLS:          return"RIO_RESET_MANUAL_CONTROLS       ";
		   case RIO_ACTUATING_VALUE_HEATING:        return"RIO_ACTUATING_VALUE_HEATING     ";
		   case RIO_ACTUATING_VALUE_COOLING:        return"RIO_ACTUATING_VALUE_COOLING     ";
		   case RIO_AV_HEATING_ADD_ON:              return"RIO_AV_HEATING_ADD_ON           ";
		   case RIO_AV_COOLING_ADD_ON:              return"RIO_AV_COOLING_ADD_ON           ";
		   case RIO_SWITCH_HEATING1_COOLING0:       return"RIO_SWITCH_HEATING1_COOLING0    ";
		   case RIO_HEATING_STATE:                  return"RIO_HEATING_STATE               ";
		   case RIO_COOLING_STATE:                  return"RIO_COOLING_STATE               ";
		   case RIO_FAN_LEVEL_MAN_AUTO:             return"RIO_FAN_LEVEL_MAN_AUTO          ";
		   case RIO_FAN_LEVEL:                      return"RIO_FAN_LEVEL                   ";
		   case RIO_FAN_LEVEL_STATE:                return"RIO_FAN_LEVEL_STATE             ";
		   case RIO_SHADOWING:                      return"RIO_SHADOWING                   ";
		   case RIO_DEWPOINT_ALERT:                 return"RIO_DEWPOINT_ALERT              ";
		   case RIO_CONDENSATE_ALERT:               return"RIO_CONDENSATE_ALERT            ";
		   case RIO_SWITCH_CELSIUS0_FAHRENH1:       return"RIO_SWITCH_CELSIUS0_FAHRENH1    ";
		   case RIO_SUMMER_COMPENSATION_ACTIVE:     return"RIO_SUMMER_COMPENSATION_ACTIVE  ";
		   case RIO_FAN_LEVEL_1       :             return"RIO_FAN_LEVEL_1                 ";
		   case RIO_FAN_LEVEL_2:                    return"RIO_FAN_LEVEL_2                 ";
		   case RIO_FAN_LEVEL_3:                    return"RIO_FAN_LEVEL_3                 ";
		   case RIO_FAN_LEVEL_4:                    return"RIO_FAN_LEVEL_4                 ";
		   case RIO_FAN_LEVEL_5:                    return"RIO_FAN_LEVEL_5                 ";
		   case RIO_CURRENT_SETPOINT_HEATING:       return"RIO_CURRENT_SETPOINT_HEATING    ";
		   case RIO_CURRENT_SETPOINT_COOLING:       return"RIO_CURRENT_SETPOINT_COOLING    ";
		   case RIO_EXTENDED_OPMODE: return "RIO_EXTENDED_OPMODE             ";
		   case RIO_CURRENT_FAN_LEVEL: return "RIO_CURRENT_FAN_LEVEL           ";
		   case RIO_HEATING_COOLING_DEMAND: return "RIO_HEATING_COOLING_DEMAND      ";
		   case RIO_CENTER_DEAD_ZONE: return "RIO_CENTER_DEAD_ZONE            ";
		   default: return "UNKNOWN:"+libID;
		   }
		 }
	
	/**
	 * Rounds to one decimal: 21.46 times 10 is 214.6, Math.round gives 215, and dividing by 10
	 * gives 21.5. Math.round rounds halves upward.
	 */
	public static double roundTempDouble(double dtemp) {
		long temp = Math.round(dtemp*10);
		dtemp = (double)temp/10.0;
		return dtemp;
	}
	
	/* rounds to the nearest half degree */
	public static double roundSetpointDouble(double dsetp) {
		 // diff is the fractional part, for example 0.3 for 21.3. Below 0.25 the value truncates
		 // to 21, below 0.75 it becomes 21.5, and 0.75 or more rounds up, so 21.8 becomes 22.0.
		 double diff = dsetp - (int)dsetp;
		 if (diff < 0.25) dsetp = (int)dsetp;
		 else if (diff < 0.75) dsetp = (double)((int)dsetp)+0.5;
		 else dsetp = (double)((int)dsetp)+1;
		 return dsetp;
	}
	
}
