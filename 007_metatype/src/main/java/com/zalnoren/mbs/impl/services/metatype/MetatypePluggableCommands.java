package com.zalnoren.mbs.impl.services.metatype;

import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;

import java.io.IOException;
import java.io.PrintStream;

import org.mbs.services.metatype.MetaTypeProviderExtern;
import org.osgi.framework.Bundle;
import org.osgi.service.metatype.AttributeDefinition;
import org.osgi.service.metatype.ObjectClassDefinition;

/**
 * Console group mtp: list the index, show the OCD of one pid, delete the index.
 */
public class MetatypePluggableCommands implements PluggableCommands {
  private MetaDataManagerImpl mdManager;
  
  public MetatypePluggableCommands(MetaDataManagerImpl mdManager) {
    this.mdManager = mdManager;
  }
  
  public void executeCommand(String command, String[] args, PrintStream out) {
    try {
      if (command.equals("list") || command.equals("ls")) {
        // The bundles stored in the DB, each with the pids known for it.
        String[] ids = mdManager.storage.listBundleIDs();
        for (int i = 0; i < ids.length; i++) {
          Bundle bundle = Activator.bCtx.getBundle(Long.parseLong(ids[i]));
          out.println("Bundle " + ids[i] + ((bundle == null) ? "" : (" " + bundle.getSymbolicName())));
          MTPInfo[] infos = mdManager.storage.getMetaInfos(Long.parseLong(ids[i]), null);
          for (int j = 0; infos != null && j < infos.length; j++)
            out.println("  " + infos[j].pid + "\t" + infos[j].type + "\t" + infos[j].version + "\t" + infos[j].name); 
        } 
        out.println(ids.length + " bundle(s) indexed");
      } else if (command.equals("show")) {
        if (args.length < 1) {
          out.println("Usage: mtp.show <pid> [<locale>]");
          return;
        } 
        MetaTypeProviderExtern mtp = mdManager.getMetaTypeProvider(args[0], false);
        if (mtp == null) {
          out.println("No metadata for pid " + args[0]);
          return;
        } 
        ObjectClassDefinition ocd = mtp.getObjectClassDefinition(args[0], (args.length > 1) ? args[1] : null);
        out.println("OCD " + ocd.getID() + ": " + ocd.getName() + " - " + ocd.getDescription() + " (bundle " + mdManager.getProvidingBundle(args[0]) + ", version " + mdManager.getMetaTypeProviderVersion(args[0]) + ")");
        AttributeDefinition[] ads = ocd.getAttributeDefinitions(ObjectClassDefinition.ALL);
        for (int i = 0; ads != null && i < ads.length; i++) {
          String[] def = ads[i].getDefaultValue();
          StringBuffer sb = new StringBuffer();
          for (int j = 0; def != null && j < def.length; j++)
            sb.append((j > 0) ? "," : "").append(def[j]); 
          out.println("  " + ads[i].getID() + "\t" + ads[i].getName() + "\ttype " + ads[i].getType() + "\tdefault " + sb);
        } 
      } else if (command.equals("delete")) {
        mdManager.delete();
        out.println("MetaData index deleted");
      } else {
        out.println("Unknown command: mtp." + command);
      } 
    } catch (IOException e) {
      out.println("mtp." + command + " failed: " + e);
    } 
  }
  
  public CommandInfo[] getCommandsInfo() {
    return new CommandInfo[] { new CommandInfo(new String[] { "list", "ls" }, "Lists the indexed bundles with their pids", null), 
        new CommandInfo(new String[] { "show" }, "Shows the OCD of a pid", new String[] { "pid", "the pid", "locale", "optional, e.g. de" }), 
        new CommandInfo(new String[] { "delete" }, "Deletes the index of all bundles", null) };
  }
  
  public String getGroupHelpMessage() {
    return "MetaData related commands";
  }
  
  public String getGroupName() {
    return "mtp";
  }
}
