/*
 * Simulates the RTC library for console testing by implementing RtcLib and registering itself as a
 * PluggableCommands service whose 'send' (or 's') command injects values. rtcInit registers the
 * command group and rtcDeinit unregisters it, so rtcDeinit needs a prior rtcInit. A send stores
 * the number in one shared field and reports the datapoint id to the single registered listener.
 * rtcReadDP then returns that number for any id.
 */
package com.zennotec.cp.app.rtc2.impl;

import com.zennotec.cp.app.rtc2.lib.DPChangedListener;
import com.zennotec.cp.app.rtc2.lib.RtcLib;
import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.ServiceRegistration;

public class RTCPluggableCommandImpl implements PluggableCommands, RtcLib
{

	DPChangedListener listener;
	/**
	 * Last value given to 'send', shared by every datapoint id because rtcReadDP ignores its
	 * argument.
	 */
	int data;
	int instanceId;

	/**
	 * Field initializers run before this body, so dpIdMap already exists here even though it is
	 * declared below.
	 */
	RTCPluggableCommandImpl (int instanceId)
	{
		this.instanceId = instanceId;

		dpIdMap.put ("RIO_ON_OFF",Integer.toString(1));
		dpIdMap.put ("RIO_OPMODE_NORMAL",Integer.toString(5));
		dpIdMap.put ("RIO_EXTENDED_OPMODE",Integer.toString(43));
		dpIdMap.put ("RIO_SWITCH_HEATING1_COOLING0",Integer.toString(25));
		dpIdMap.put ("RIO_HEATING_STATE",Integer.toString(26));
		dpIdMap.put ("RIO_COOLING_STATE",Integer.toString(27));
		dpIdMap.put ("RIO_CURRENT_SETPOINT_HEATING",Integer.toString(41));
		dpIdMap.put ("RIO_CURRENT_SETPOINT_COOLING",Integer.toString(42));
		dpIdMap.put ("RIO_EXTERNAL_ACTUAL_TEMP",Integer.toString(7));
		dpIdMap.put ("RIO_FAN_LEVEL_MAN_AUTO",Integer.toString(28));
		dpIdMap.put ("RIO_CURRENT_FAN_LEVEL",Integer.toString(44));
		dpIdMap.put ("RIO_DEWPOINT_ALERT",Integer.toString(32));
		dpIdMap.put ("RIO_CONDENSATE_ALERT",Integer.toString(33));
		dpIdMap.put ("RIO_MALFUNCTION_EXTERNAL_ACTTEMP",Integer.toString(8));
	}

	/**
	 * Maps datapoint names to their datapoint ids.
	 */
	private Map dpIdMap = new HashMap();


	public void executeCommand(String command, String[] params, PrintStream writer)
	{
		if (command.equals("send") || command.equals("s"))
		{
			if (params.length < 2)
			{
				writer.println("Missing parameters for 'send' command");
				return;
			}
			String dpIdStr = params[0];
			String num = params[1];
			if (dpIdMap.containsKey(dpIdStr))
			{
				// Ids are stored as decimal strings and parsed back. A non-numeric num throws
				// NumberFormatException on the next line before data changes. For example, 'send
				// RIO_ON_OFF 3' gives dpId 1 and data 3.
				int dpId = Integer.parseInt((String)dpIdMap.get(dpIdStr));
				data = Integer.parseInt(num);
				// Without a listener the value is still stored, but no update is announced.
				if (listener != null)
				{
					// Simply simulate the rtc controller
					listener.DPUpdated(dpId, (byte)0, false, 1);
				}
			}
			else
			{
				writer.println("No such dpId: <" + dpIdStr + ">");
			}
		}
	}

	public CommandInfo[] getCommandsInfo()
	{
		CommandInfo[] commands = new CommandInfo[1];
		commands[0] = new CommandInfo(new String[] {"send", "s"}, "Sends data",
							new String[] {"dpId", "The dpId (e.g. RIO_EXTENDED_OPMODE)",
							"num", "The number to be handled"});

		return commands;
	}

	public String getGroupHelpMessage()
	{
		return "RTC Send Command Group";
	}

	public String getGroupName()
	{
		// The group name carries the instance id, so instance 2 gives 'rtc2' and each instance
		// gets a distinct group name.
		return "rtc" + instanceId;
	}

	ServiceRegistration sReg;

	public void rtcInit (int params[])
	{
		// The params argument is ignored, and the interface class is looked up once by name and
		// cached in the static field.
		sReg = Activator.ctx.registerService((pluggableCommandsClass == null? (pluggableCommandsClass = RTCPluggableCommandImpl.classForName("com.zalnoren.util.pcommands.PluggableCommands")): pluggableCommandsClass).getName(), this, null);
	}

	public void rtcDeinit ()
	{
		sReg.unregister();
	}

	public void rtcWriteDP(int dpId, int dpValue, byte senderId)
	{
		System.out.println ("LIB Receievd DP dpInd: " + dpId + " senderId: " + senderId + " value: " + dpValue);
	}

	public int rtcReadDP(int dpID)
	{
		return data;
	}

	public int rtcGetDPType(int dpID)
	{
		return 0;
	}

	public boolean rtcGetDPLogicInverted(int dpID)
	{
		return false;
	}

	public void addDPChangedListener(DPChangedListener listener)
	{
		this.listener = listener;
	}

	// PluggableCommands class, resolved lazily by name.
	static Class pluggableCommandsClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so the lookup can sit
	 * inside the expression in rtcInit.
	 */
	static Class classForName(String ccName)
	{
		try
		{
			return Class.forName(ccName);
		}
		catch (ClassNotFoundException cnfex)
		{
			throw new NoClassDefFoundError(cnfex.getMessage());
		}
	}
}
