/*
 * Reads and writes the mouse event text format: one event per line as timestamp,type,x,y separated
 * by commas, with blank lines and '#' lines ignored on reading. parseMouseEvents walks a file line
 * by line through readMouseEvent, while saveMouseEvent writes one event as a CRLF-terminated line
 * to a writer the caller opens and closes.
 */
package test.bje.cp.mousetool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Utils
{
    /**
     * Returns an empty list if the file does not exist. On a read error the stack trace is printed
     * and the events parsed so far are returned, with no error passed to the caller.
     */
    public static ArrayList parseMouseEvents(File file) 
    {
        ArrayList lst = new ArrayList();
        
        if (!file.exists()) {
            return lst;
        }
        
        BufferedReader in = null;
        String line;
        IMouseEvent evt = null;
        
        try {
            in = new BufferedReader(new FileReader(file)); 
            while ((line = in.readLine()) != null)
            {
                if (line.trim().length() == 0) continue;
                
                // Only a '#' in the first column marks a comment; an indented one reaches
                // readMouseEvent and comes back null there.
                if (line.charAt(0) == '#') continue;
                
                 //parse events
                 evt = readMouseEvent(line);
                
                if (evt != null) {
                    lst.add(evt);
                }
            }
        }
        catch(Exception ex) 
        {
            ex.printStackTrace();
            //some problem
            //but return parsed until now
        }
        finally 
        {
           if (in != null)
           {
               try {    in.close();    } catch (Exception e) {}
           }
           
        }
        
        return lst;
      
    }
  
  /**
   * Needs at least four comma-separated fields: fewer gives null silently, extra fields are
   * ignored, and any exception while parsing or building the event prints "invalid" and gives
   * null. Example: "1200, t, 10, 20" passes type "t", x 10 and y 20 to IMouseEvent and sets
   * timestamp 1200.
   */
  public static IMouseEvent readMouseEvent(String line)
  {
        StringTokenizer st = new StringTokenizer(line.trim(), ",");
        
        if (st.countTokens() < 4) {
            return null;
        }
        
        try {
            long timestamp = Long.parseLong(st.nextToken().trim());
            String typeStr = st.nextToken().trim();
            int x = Integer.parseInt(st.nextToken().trim());
            int y = Integer.parseInt(st.nextToken().trim());
            IMouseEvent iMouseEvent = new IMouseEvent(typeStr, x, y);
            iMouseEvent.setTimestamp(timestamp);
            return iMouseEvent;
        }
        catch(Exception ex) {
            System.out.println("invalid: " +line);
            return null;
        }
  }
   
  /**
   * Builds the line first so the fields go out in one write; a write failure is printed and not
   * passed to the caller.
   */
  public static void saveMouseEvent(BufferedWriter out, IMouseEvent evt)
  {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(evt.timestamp)  
              .append(",")
              .append(evt.typeCh)
              .append(",") 
              .append(evt.x)
              .append(",")
              .append(evt.y);
      
            out.write(sb.toString());
            out.write("\r\n");
        }
        catch(Exception ex) 
        {
            ex.printStackTrace();
        }
  }
 
    
}
