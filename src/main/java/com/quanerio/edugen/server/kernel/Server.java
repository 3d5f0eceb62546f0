/*
 * Parses command-line flags into a port, a thread count and a socket-timeout switch, configuring
 * Log along the way, then builds a Server with them. The constructor does all the remaining work:
 * it initializes the application data manager and the session manager, creates and runs the
 * HttpServer, and maps any failure to an exit code, which is passed to System.exit only on macOS.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.server.kernel.server.HttpServer;
import com.quanerio.util.Log;
import com.quanerio.util.zUtil;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Entry point that starts the net-GET HTTP server.
 */
public class Server
{
   HttpServer m_httpServer = null;

   /**
    * Reads information from command line (if any) and creates
    * <code>new Server(port, threads, socketTimeout)</code> to run the
    * net-GET HTTP daemon.
    */
   public static void main(String[] args)
   {
      // Defaults stay in effect when a flag is absent or its value fails to parse, for example
      // "-port abc" leaves port at 80.
      int port = 80;
      int threads = 10;
      boolean socketTimeout = false;

      // Parses the command line
      final int length = (args != null) ? args.length : 0;
      // Flags match case-insensitively; a flag that takes a value advances i to consume it, so
      // "-port 8080 -threads 4" yields port 8080 and 4 threads, and a non-numeric value is skipped
      // rather than reported as an unknown parameter.
      for (int i = 0; i < length; ++i)
      {
         final String arg = args[i];
         if (arg.equalsIgnoreCase("-log"))
         {
            boolean useLogFile = false;

            try
            {
               useLogFile = true;
               Log.setLogToFile(useLogFile);
               Log.setHeader("net-GET Server");
               Log.open();
               Log.printHeader();
            }

            catch (final IOException ex)
            {
               Log.println("ERROR: Can't deal with log file: " + ex);
               Log.printStackTrace(ex);
            }
         }
         else if (arg.equalsIgnoreCase("-logkey"))
         {
            boolean useLogFile = false;

            try
            {
               // If the key is missing, args[i] throws and i already equals length, so the loop
               // ends after the error is logged.
               ++i;
               Log.setKey(args[i]);
               useLogFile = true;
               Log.setLogToFile(useLogFile);
               Log.open("log_" + Log.getKey() + ".txt");
               Log.printHeader();
            }
            catch (final ArrayIndexOutOfBoundsException ex)
            {
               Log.println("ERROR: No key value for the -logkey parameter!");
            }
            catch (final IOException ex)
            {
               Log.println("ERROR: Can't deal with log file: " + ex);
               Log.print(ex);
            }

         } 
         else if (arg.equalsIgnoreCase("-port"))
         {
            try
            {
               ++i;
               port = Integer.parseInt(args[i]);
            }
            catch (final ArrayIndexOutOfBoundsException ex)
            {
               Log.println("ERROR: No port value for the -port parameter!");
            }
            catch (final NumberFormatException ex)
            {
               Log.println("ERROR: Port value is not number!");
            }
         } 
         else if (arg.equalsIgnoreCase("-threads"))
         {
            try
            {
               ++i;
               threads = Integer.parseInt(args[i]);
            }
            catch (final ArrayIndexOutOfBoundsException ex)
            {
               Log.println("ERROR: No size for the -threads parameter!");
            }
            catch (final NumberFormatException ex)
            {
               Log.println("ERROR: Number of threads is not a number!");
            }
         } 
         else if (arg.equalsIgnoreCase("-nostdout"))
         {
            Log.setLogToStdOut(false);
         }
         else if (arg.equalsIgnoreCase("-socktimeout"))
         {
            socketTimeout = true;
         }
         else
         {
            // Unrecognized arguments are logged and skipped, and parsing continues with the next
            // one.
            Log.println("Unknown parameter: " + arg);
         }
      }
      new Server(port, threads, socketTimeout);
   }

   /**
    * Initializes the data and session managers and runs the net-GET
    * HTTP server.
    *
    * @param port the port to use for connections
    * @param maxThreads max number of active threads
    * @param socketTimeout enable timeout for sockets
    */
   public Server(int port, int maxThreads, boolean socketTimeout)
   {
      // Stays 0 on a normal return; becomes -13 for an unknown host and -1 for any other
      // exception.
      int exitCodes = 0;
      try
      {
         // Forces the application data manager and the session manager
         // to be initialized before the server starts
         iAppDataManager.get();
         // Both managers are created through their get calls before the HttpServer exists.
         iSessionManager.get();

         m_httpServer = new HttpServer(port, maxThreads, socketTimeout);
         m_httpServer.run();
         m_httpServer = null;
      }
      catch (final UnknownHostException ex)
      {
         // This catch must precede the general Exception catch, because UnknownHostException is
         // one of its subclasses.
         Log.printStackTrace(ex);
         exitCodes=-13;
      }
      catch (final Exception e)
      {
         Log.println("Something wrong with net-GET HTTP server " + e);
         Log.printStackTrace(e);
         exitCodes = -1;
      }
      finally
      {
         // On other systems no exit is forced, so the constructor returns and main simply ends.
         if (zUtil.sysIsMacOS() )
            System.exit(exitCodes);    
      }
   }
}
