/*
 * Listens on the loopback interface and passes each accepted socket to HttpConnection.create(),
 * which runs it on the shared pool. The constructor opens the server socket and sizes that pool.
 * run() loops on accept() until stopServer() sets the stop flag. It then closes all sessions,
 * stops the pool and stops every other thread it can list.
 */
package com.quanerio.edugen.server.kernel.server;

import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iLog;
import com.quanerio.edugen.server.kernel.iSessionManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * <p>Title: Server -
 * presents a TCP/IP endpoint for the
 * network communication and accepts the client-side requests.</p>
 */
public class HttpServer {
    ServerSocket m_serverSocket = null;
    /**
     * Volatile, so the accept loop sees stopServer() called from another thread. With the socket
     * timeout the flag is checked about once a second; without it, only after the next connection
     * arrives.
     */
    private volatile boolean m_bStop = false;

    public HttpServer(int port, int poolsize, boolean flUseSoTimeout) throws
            IOException {
        iLog.get().println(this, 5,
                           "Creating HttpServer: port-" + port + " threads-" + poolsize +
                " socktimeout-" + flUseSoTimeout + "...");
        //serving socket, backlog==50, range == localhost
        m_serverSocket = new ServerSocket(port, 50,
                                          InetAddress.getByName("127.0.0.1"));

        if (flUseSoTimeout) {
            // accept() then throws InterruptedIOException after 1000 ms, and the loop swallows it
            // and tests m_bStop again.
            m_serverSocket.setSoTimeout(1000);
        }
        HttpConnection.setThreadPoolSize(poolsize);
        iLog.get().println(this, 5, "Ok");
    }

    /**
     * accept and process client-side requests.
     * The socket is checking for timeout etc.
     */
    public void run() {
        try {
			iLog.get().println(this, 5, "HttpServer is started.");
            while (!m_bStop) {
                Socket socket = null;
                try {
                    // Timeouts and other accept or create failures are ignored, and the loop
                    // continues.
                    socket = m_serverSocket.accept();
                    // In the single-user version only loopback clients are served; connections
                    // from other addresses are logged and not handed on.
                    if (!iAppDataManager.get().isSingleUserVersion()) {
                        HttpConnection.create(this, socket);
                    }
                    else {
                        if (socket.getInetAddress().equals(InetAddress.getByName(
                                "127.0.0.1"))) {
                            HttpConnection.create(this, socket);
                        }
                        else {
							iLog.get().println(this, 5,
											   "Unable to accept the connection from remote address - " +
											   socket.getInetAddress());

                        }
                    }
                }
                catch (InterruptedIOException ue) {}
                catch (IOException ie) {}
            }
        }
        finally {
            // Shutdown order: sessions first, then the connection pool, then the remaining
            // threads.
            iSessionManager.get().closeAllSessions();
            HttpConnection.stopAll();
            Thread thisThread = Thread.currentThread();
            // Thread.enumerate fills at most 256 entries from the current thread group and returns
            // how many it stored.
            Thread[] othreads = new Thread[256];
            int ocnt = Thread.enumerate(othreads);
            for (int i = 0; i < ocnt; i++) {
                if (othreads[i] != thisThread) {
                    othreads[i].stop();
                }
            }
            iLog.get().println(this, 5,"Edugen server has shut down.");
        }
    }

    /**
     * Stops the Http server.
     */
    public synchronized void stopServer() {
        m_bStop = true;
    }

}
