/*
 * Holds one TCP connection to a server and port for protocol classes such as Gl200 that extend it.
 * openConnection must run first, because it creates the socket and the streams that writeData and
 * readData use; on failure it returns null instead of throwing. readData polls for a reply and
 * returns at most one line from a single read, and closeConnection closes the streams and socket.
 */
package com.app.rtt.protocols;

import com.app.rtt.location.LocationData;
import com.lib.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectionManager {
    public final static int WIALON = 0;
    public final static int MT60 = 1;
    public final static int TK102 = 2;
    public final static int GL200 = 3;
    private final static String Tag = ConnectionManager.class.getSimpleName();
    /**
     * Null until openConnection succeeds, and set back to null when a connect fails or readData
     * meets end of stream.
     */
    private Socket socket = null;
    private DataOutputStream dataOutputStream;
    private DataInputStream dataInputStream;
    private String server;
    private int port;


    public ConnectionManager(String server, int port){
        this.server = server;
        this.port = port;
    }

    /**
     * Resolves the host name on every call and connects with a 10,000 ms timeout. Any IOException,
     * such as an unknown host or a timeout, is logged and gives null.
     */
    public Socket openConnection(){

        try {
            Logger.i(Tag, "Open socket connection. Server: " +server+", port: " + port, true);
            socket = new Socket();
            InetSocketAddress sockaddr = new InetSocketAddress(InetAddress.getByName(server), port);
            socket.connect(sockaddr, 10000);
            dataOutputStream = new DataOutputStream(socket.getOutputStream());
            dataInputStream = new DataInputStream(socket.getInputStream());

        }catch (IOException ex){
            ex.printStackTrace();
            Logger.e(Tag,"Socket connection error. Server: " +server+", port: " + port + "error: " + ex.getMessage(), true);
            socket = null;
        }
        return socket;
    }

    /**
     * Returns true only when the output stream exists, data is non-null and the write did not
     * throw. Nothing is flushed here.
     */
    public boolean writeData(byte[] data){
        boolean isSend = false;
        try {
            Logger.i(Tag, "Write data to socket", true);
            if(dataOutputStream != null && data != null){
                dataOutputStream.write(data);
                isSend = true;
            }
        }catch (IOException ex){
            ex.printStackTrace();
            Logger.e(Tag,"Socket data write error " + ex.getMessage(), true);
        }
        return isSend;
    }

    /**
     * Checks up to three times, sleeping one second before each check, so a silent server costs
     * about three seconds and yields an empty string. On the first check with bytes available it
     * does a single read of up to 1024 bytes, decodes it as UTF-8 and stops, so a longer reply is
     * cut at whatever that read returned.
     */
    public String readData(){
        Logger.i(Tag, "Read data from socket", true);
        int countTryRead = 0;
        String result = "";
        if(dataInputStream != null) {
            byte[] rawData = new byte[1024];
            int bytesAvailable =  -1;
            while(countTryRead < 3){
                Logger.i(Tag, "Wait for server answer", false);
                try {
                    Thread.sleep(1000);
                }catch (Exception ex){
                    Logger.e(Tag, "", ex, true);
                }
                try {
                    // If available() throws, bytesAvailable keeps its earlier value, which cannot
                    // be positive here because a positive value ends the loop, so that round
                    // counts as empty.
                    bytesAvailable = dataInputStream.available();
                }catch (IOException ex){
                    Logger.e(Tag, "", ex, true);
                }
                if(bytesAvailable > 0){
                    int bytesRead = 0;
                    try {
                        bytesRead = dataInputStream.read(rawData);
                    }catch (IOException ex){
                        Logger.e(Tag, "", ex, true);
                    }

                    if(bytesRead > 0) {
                        try {
                            result = new String(rawData, 0, bytesRead, "UTF-8");
                            int end = result.indexOf("\r\n");
                            // Keeps the first line only, so "OK\r\nX" gives "OK". A reply that
                            // starts with \r\n (end 0) or contains none is kept whole.
                            if (end > 0){
                                result = result.substring(0, end);
                            }
                        } catch (UnsupportedEncodingException ex) {
                            Logger.e(Tag, "", ex, true);
                        }
                    }else if(bytesRead == -1){
                        closeConnection();
                        socket = null;
                    }
                    Logger.i(Tag, result.trim(), false);
                    break;
                }
                countTryRead++;
            }
        }
        return result;
    }

    /**
     * Output is flushed before the streams and socket are closed. The socket field stays set; only
     * readData clears it.
     */
    public void closeConnection(){

        if(socket != null) {
            try {
                Logger.i(Tag, "Close socket connection", true);
                if (dataOutputStream != null) {
                    dataOutputStream.flush();
                    dataOutputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                Logger.e(Tag, "Close socket connection error " + ex.getMessage(), true);
            }
        }
    }

    /**
     * Divides accuracy by 8.0 and rounds up to two decimals: 10 m gives 1.25, and 5 m gives 0.625,
     * rounded up to 0.63. Without an accuracy the result is "NA".
     */
    protected String getHDOP(LocationData location){
        double hdop = 0;
        String hdopStr = "NA";
        if (location.getLocation().hasAccuracy()) {
            try {
                double value = location.getLocation().getAccuracy() / 8.0;
                hdop = new BigDecimal(value).setScale(2, RoundingMode.UP).doubleValue();
            }catch (NumberFormatException ex){
                Logger.e(Tag, "getHDOP", ex, true);
            }catch (NullPointerException ex){
                Logger.e(Tag, "getHDOP", ex, true);
            }
            hdopStr = String.valueOf(hdop);
        }
        return hdopStr;
    }

}
