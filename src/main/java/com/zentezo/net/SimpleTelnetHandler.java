package com.zentezo.net;

import com.zentezo.log.LogManager;
import com.zentezo.util.GenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

/**
 * <p>Title: Simple telnet server handler</p>
 * <dl>
 * <dt>Description:</dt>
 * <dd>The base class to define the simple telnet server handler process.</dd>
 * <dt><b>Implement the abstract method of 'handleCommand'</b></dt>
 * <dd>the class method handleCommand is used to handle the concrete command.
 * You can implement it in the subclass.
 * </dd>
 * </dl>
 */
public abstract class SimpleTelnetHandler {
	protected String prompt = "telnet>";
    /**
     * Telnet clients expect CR LF line endings, so replies use this instead of println().
     */
    protected static final String TELNET_LINE_BREAK = "\r\n";

    public SimpleTelnetHandler() {}

    public SimpleTelnetHandler(String prompt) {
        this.prompt = prompt;
    }

    /** the method of handleCommand is used to handle the command
     * @param pw The writer used to write message to the client
     * @param command To specify the command
     * @param params To specify the parameters for the command
     * @return true if the handle is ok and false otherwise
     */
    protected abstract boolean handleCommand(PrintWriter pw,
                                             String command,
                                             ArrayList<String> params);

    /** The method of handleClient is used to handler current telnet client.
     * @param client  to specify the current client
     */
    public void handleClient(Socket client){
        // Serves one client until it types "exit" or closes the connection; the socket is always
        // closed on return.
        try{
            BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));
            PrintWriter pw = new PrintWriter(client.getOutputStream());
            String aLine = null;
            int spIdx = -1;
            String command = null;
            ArrayList<String> params = null;
            do{
                // Write the prompt for the telnet client
                pw.print(prompt);
                // Flushing is needed because the prompt has no line break and would otherwise stay
                // in the writer buffer.
                pw.flush();

                aLine = br.readLine();
                // Assignment inside the test trims the line before both the exit check and the
                // command parsing; "EXIT" in any case also ends the session.
                if (aLine == null || (aLine = aLine.trim()).equalsIgnoreCase("exit")) break;

                //process the command
                spIdx = aLine.indexOf(' ');
                // A command without a space gets null params, not an empty list, so handlers must
                // check for null.
                if ( spIdx == -1){
                    command = aLine;
                    params = null;
                }else{
                    command = aLine.substring(0, spIdx);
                    // Everything after the first space is one parameter string split on commas,
                    // e.g. "set a,b" gives command "set" and params from "a,b".
                    params = GenHelper.splitCondition(aLine.substring(spIdx+1), ',');
                }
                // A false result only prints a message; the session continues with the next
                // prompt.
                if (handleCommand(pw, command, params) == false){
                    pw.print("Unknown command" + TELNET_LINE_BREAK);
                    pw.flush();
                }
            }while(true);
        }catch(IOException ex){
            LogManager.getInstance().getLogger("main").error("[SimpleTelnetHandler]Error:" + ex.getMessage());
        }finally{
            //Close the telnet client socket
            try{
                client.close();
            }catch(IOException ex){}
        }
    }
}
