/*
 * Shares a configuration file between devices over plain TCP sockets, one text line at a time.
 * startServer starts a listener thread that binds a server socket to a system-chosen port, reports
 * that local address and port through the callback, then accepts connections and gives each one
 * its own receiving thread, which copies the incoming lines into a shared file. startSending runs
 * a sending thread and passes it to ThreadUtils.join; that thread walks the map of remote peers
 * and, for each one, connects and streams the lines of the internal configuration file. tearDown
 * closes the sockets held in fields and interrupts their threads so their loops and blocking calls
 * can end.
 */
package org.syrovan.camera.nsd;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.syrovan.camera.R;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.config.MCStorage;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.ThreadUtils;

public class NSDBase
{
    private static final String TAG = NSDBase.class.getSimpleName();
    /**
     * Null means no listener is running; startServer only builds one while this is null, and
     * tearDown resets it so the server can be started again.
     */
    private ListenSocketThread listenSocketThread = null;
    /**
     * Peers to send to, keyed by a string; the sending thread reads only the values, and a null
     * value is skipped rather than contacted.
     */
    private Map<String, NSDRemote> remoteAddressPort;
    private Context context;
    /**
     * Assigned inside the listener thread once it binds, and closed by tearDown to break the
     * blocking accept call.
     */
    private ServerSocket listenSocket;
    private Socket sendingSocket;
    private SendingSocketThread sendingSocketThread = null;
    private ReceivingSocketThread receivingSocketThread = null;
    private Socket receivingSocket;

    public NSDBase(Context context)
    {
        this.context = context;
        this.remoteAddressPort = new HashMap<String, NSDRemote>();
    }

    /**
     * Calling this again before tearDown only logs; the new callback is ignored and no second port
     * is opened.
     */
    public void startServer(ILocalAddressPortCallback addressPortCallback)
    {
        Logger.debug(TAG, "Start Server");
        if (null == listenSocketThread)
        {
            listenSocketThread = new ListenSocketThread(addressPortCallback);
            listenSocketThread.start();
        }
        else
        {
            Logger.debug(TAG, "Start Server : Already Active");
        }
    }

    public void startSending()
    {
        Logger.debug(TAG, "startSending Socket");
        try
        {
            // The constructor declares IOException, which is one reason the creation sits inside
            // the try.
            SendingSocketThread thread = new SendingSocketThread();
            thread.start();
            ThreadUtils.join(thread);
        }
        catch (Exception e)
        {
            Logger.debug(TAG, "Exception :" + e);
        }
    }

    /**
     * Each accepted connection gets a fresh thread, so several transfers can run at once; the
     * field keeps only the latest socket, which is the only one tearDown can close.
     */
    private void startReceiving(Socket socket)
    {
        Logger.debug(TAG, "startReceiving");
        this.receivingSocket = socket;
        ReceivingSocketThread thread = new ReceivingSocketThread();
        thread.socket = socket;
        thread.start();
    }


    /**
     * Each section is wrapped on its own so a failure closing one socket still lets the others be
     * closed and every field be cleared.
     */
    public void tearDown()
    {
        try
        {
            if (listenSocketThread != null)
            {
                // Closing the server socket comes first because interrupting a thread does not
                // unblock ServerSocket.accept; the close makes accept throw, which ends the
                // listener loop.
                CloseUtils.close(this.listenSocket);
                listenSocketThread.interrupt();
            }
        }
        catch (Exception e)
        {
            Logger.debug(TAG, "Exception : " + e);
        }
        listenSocketThread = null;
        try
        {
            if (sendingSocketThread != null)
            {
                CloseUtils.close(this.sendingSocket);
                sendingSocketThread.interrupt();
            }
        }
        catch (Exception e)
        {
            Logger.debug(TAG, "Exception : " + e);
        }
        sendingSocketThread = null;
        try
        {
            if (receivingSocketThread != null)
            {
                CloseUtils.close(this.receivingSocket);
                receivingSocketThread.interrupt();
            }
        }
        catch (Exception e)
        {
            Logger.debug(TAG, "Exception : " + e);
        }
        receivingSocketThread = null;
    }

    public Map<String, NSDRemote> getRemoteAddressPort()
    {
        return remoteAddressPort;
    }

    /**
     * Replaces the whole map rather than copying entries, so later changes to the passed map are
     * seen by the next sending run.
     */
    public void setRemoteAddressPort(Map<String, NSDRemote> remoteAddressPort)
    {
        this.remoteAddressPort = remoteAddressPort;
    }

    /**
     * Counts map entries, including any with a null value that the sending thread would skip.
     */
    public int getCountAddressPort()
    {
        return remoteAddressPort.values().size();
    }

    private class SendingSocketThread extends Thread implements Runnable
    {
        private final String TAG = SendingSocketThread.class.getSimpleName();

        public SendingSocketThread() throws IOException
        {
        }

        /**
         * Connects to one peer and streams the internal file to it; a failed connection or a
         * missing file stops only this peer, and the loop in run moves on to the next.
         */
        private void treatOneEntry(InetAddress remoteAddress, int remotePort)
        {
            Logger.info(TAG, "treatOneEntry :" + remoteAddress + ":" + remotePort);
            try
            {
                sendingSocket = new Socket(remoteAddress, remotePort);
            }
            catch (IOException e)
            {
                Logger.error(TAG, "IOException :" + e);
                return;
            }
            File file = MCStorage.getInternalFilename(context, true);
            if (!file.exists())
            {
                NotificationUtils.sendErrorNotification(context, R.string.filenotexist);
                return;
            }
            Logger.debug(TAG, "Config File :" + file.getAbsolutePath());
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            OutputStreamWriter osw = null;
            BufferedWriter bw = null;
            PrintWriter pw = null;
            String uname;
            try
            {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);
                osw = new OutputStreamWriter(sendingSocket.getOutputStream());
                bw = new BufferedWriter(osw);
                pw = new PrintWriter(bw, true);


                // Sums line lengths in characters without the separators println adds, so lines
                // "ab" and "cde" give 5 though more is sent; the logged byte count is this figure.
                int count = 0;
                // Stops at end of file or when the thread is interrupted, checked after each line.
                do
                {
                    uname = br.readLine();
                    if (uname != null)
                    {
                        pw.println(uname);
                        pw.flush();
                        count += uname.length();
                    }
                }
                while ((uname != null) && (!Thread.currentThread().isInterrupted()));
                // The sent notification goes out only when the whole file was read without an
                // interrupt.
                if (!Thread.currentThread().isInterrupted())
                {
                    Logger.debug(TAG, "File send :" + count + " bytes");
                    NotificationUtils.sendShareNotification(context, R.string.configurationsent);
                }
            }
            catch (Exception x)
            {
                Logger.debug(TAG, "Exception : " + x);
            }
            finally
            {
                CloseUtils.close(br);
                CloseUtils.close(isr);
                CloseUtils.close(fis);
                CloseUtils.close(bw);
                CloseUtils.close(osw);
                CloseUtils.close(pw);
            }
            // The socket is closed only after the writer chain on its output stream has been
            // closed.
            CloseUtils.close(sendingSocket);
        }

        @Override
        public void run()
        {
            // Iterates the live map values; an interrupt skips every remaining entry but does not
            // leave the loop early.
            Iterator<NSDRemote> itera = getRemoteAddressPort().values().iterator();
            while (itera.hasNext())
            {
                NSDRemote remote = itera.next();
                if (remote != null)
                {
                    if (!Thread.currentThread().isInterrupted())
                    {
                        treatOneEntry(remote.getRemoteAddress(), remote.getRemotePort());
                    }
                }
            }
        }
    }

    private class ReceivingSocketThread extends Thread implements Runnable
    {
        private final String TAG = ReceivingSocketThread.class.getSimpleName();
        private Socket socket;

        public ReceivingSocketThread()
        {
        }

        public void run()
        {
            // Every incoming transfer writes to this same file, and opening the FileOutputStream
            // truncates whatever an earlier transfer left.
            File file = MCStorage.getInternalSharedFilename(context, false);
            boolean goodReceived = false;
            BufferedReader br = null;
            InputStream is = null;
            InputStreamReader isr = null;
            FileOutputStream fos = null;
            OutputStreamWriter osw = null;
            BufferedWriter bw = null;
            String uname;
            try
            {
                is = socket.getInputStream();
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                fos = new FileOutputStream(file);
                osw = new OutputStreamWriter(fos);
                bw = new BufferedWriter(osw);


                int count = 0;
                do
                {
                    // A null line means the peer has closed its end, which is how the end of the
                    // file is detected.
                    uname = br.readLine();
                    if (uname == null)
                    {
                        Logger.debug(TAG, "End of Stream");
                        break;
                    }
                    bw.write(uname);
                    // newLine writes the platform separator, so the saved file uses it whatever
                    // separator the sender used.
                    bw.newLine();
                    count += uname.length();
                } while ((uname != null) && (!Thread.currentThread().isInterrupted()));
                // goodReceived is set only after a full, uninterrupted read; an exception or
                // interrupt leaves it false so the file is removed below.
                if (!Thread.currentThread().isInterrupted())
                {
                    Logger.debug(TAG, "End of Reception");
                    Logger.debug(TAG, "File :" + file.getAbsolutePath() + " Written - Bytes : " + count);
                    NotificationUtils.sendShareNotification(context, R.string.configurationreceived);
                    goodReceived = true;
                }
            }
            catch (Exception x)
            {
                Logger.error(TAG, "Exception :" + x);
            }
            finally
            {
                CloseUtils.close(br);
                CloseUtils.close(isr);
                CloseUtils.close(is);
                CloseUtils.close(bw);
                CloseUtils.close(osw);
                CloseUtils.close(fos);
            }
            CloseUtils.close(socket);
            // Drop a partially received file
            if ((!goodReceived) && (file != null) && file.exists())
            {
                try
                {
                    file.delete();
                    Logger.debug(TAG, "On Error delete :" + file.getAbsolutePath());
                }
                catch (Exception e)
                {
                    Logger.error(TAG, "Exception :" + e);
                }
            }
        }
    }

    public class ListenSocketThread extends Thread implements Runnable
    {
        private final String TAG = ListenSocketThread.class.getSimpleName();
        private ILocalAddressPortCallback addressPortCallback;
        public ListenSocketThread(ILocalAddressPortCallback addressPortCallback)
        {
            this.addressPortCallback = addressPortCallback;
        }

        public void run()
        {
            Socket socket = null;
            try
            {
                // Port 0 lets the system pick a free port
                listenSocket = new ServerSocket(0);
                Logger.debug(TAG, "ListenSocketThread :" + listenSocket.getInetAddress() + ":" + listenSocket.getLocalPort());
                // The activity variant is used when the context is an MCActivity; in both cases
                // the callback's return value is ignored.
                if (context instanceof  MCActivity)
                {
                    // A server socket bound without a specific address reports the wildcard
                    // address here, so only the port identifies this listener.
                    addressPortCallback.localAddressPortA((MCActivity)context, listenSocket.getInetAddress(), listenSocket.getLocalPort());
                }
                else
                {
                    addressPortCallback.localAddressPortC(context, listenSocket.getInetAddress(), listenSocket.getLocalPort());
                }
                while (!Thread.currentThread().isInterrupted())
                {
                    Log.d(TAG, "ServerSocket Created, awaiting connection");
                    // Blocks until a peer connects; the socket is handed off at once so the loop
                    // can return to accepting the next peer.
                    socket = listenSocket.accept();
                    Log.d(TAG, "Connected.");
                    startReceiving(socket);
                }
            } catch (IOException e)
            {
                // Any IOException, including the one raised when tearDown closes the server
                // socket, ends the thread.
                Log.e(TAG, "IOException : " + e);
            }
        }
    }

    public ListenSocketThread getListenSocketThread()
    {
        return listenSocketThread;
    }

    /**
     * startServer checks this field, so the value set here decides whether a later startServer
     * call creates a new listener.
     */
    public void setListenSocketThread(ListenSocketThread listenSocketThread)
    {
        this.listenSocketThread = listenSocketThread;
    }

}
