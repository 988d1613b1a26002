/*
 * Connects to a network receipt printer over TCP and prints a fixed kitchen ticket, mixing ESC/POS
 * control bytes with GBK-encoded text. connectAndPrint runs on a new thread: it opens the socket
 * held in the shared field, writes mode and alignment commands and the ticket lines through a
 * PrintWriter, then calls sendFeedAndCut, which writes feed and cut bytes straight to the socket
 * stream. getInstance must have run before sendFeedAndCut, because that method builds its commands
 * through the static instance.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public class PrinterConnection {

    public static PrinterConnection instance = null;
    /**
     * Set by the worker thread on each connect attempt and not reset afterwards, so it reflects
     * the most recent attempt.
     */
    public boolean connected = false;
    int retryCount = 0;
    int columnWidth = 48;
    /**
     * After a print, these hold the cut command and its bytes, the last thing sendFeedAndCut
     * sends.
     */
    public String lastCommand = "";//最后一条发出的指令
    public byte[] outputBytes;
    private Socket socket;

    public static PrinterConnection getInstance() {
        if (instance == null) {
            instance = new PrinterConnection();
        }
        return instance;
    }

    public  String buildFeedCommand(int Lines) { //走纸多少行
        return (new StringBuffer()).append((char) 27).append((char) 100).append((char) Lines).toString();
    }

    public void connectAndPrint(final Context context, final String ip, final int port) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    socket = new Socket();
                    InetSocketAddress socAddress = new InetSocketAddress(ip, port);
                    // Waits at most 1000 ms; a timeout or an unresolvable host throws an
                    // IOException and leaves connected false.
                    socket.connect(socAddress, 1000);
                    connected = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    connected = false;

                }
                if (!connected) {
                    // The Toast is shown on the main thread, so this worker thread ends here.
                    ToastUtils.showOnMainThread(context, "厨房打印机连接异常");
                } else {
                    try {
                        PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "GBK"), true);

                        printWriter.write(28);

                        printWriter.write(33);

                        printWriter.write(8);

                        printWriter.write(27);

                        printWriter.write((char) 33);

                        printWriter.write(8);

                        // ESC a bytes are plain ASCII, so writing them as chars through the GBK
                        // writer produces the same bytes; 1 centres the title, and 0 below returns
                        // to left alignment.
                        for (int i = 0; i < buildAlignCommand((byte) 1).length; i++) {

                            printWriter.write(buildAlignCommand((byte) 1)[i]);

                        }
                        printWriter.println("餐厅订单");
                        printWriter.println("\n");
                        for (int i = 0; i < buildAlignCommand((byte) 0).length; i++) {
                            printWriter.write(buildAlignCommand((byte) 0)[i]);
                        }
                        printWriter.println("单号:" + "0000000000");
                        // The dashes fill the 48 columns given by columnWidth.
                        printWriter.println("------------------------------------------------");    //48个字符

                        printWriter.print("菜名:" + "************");
                        printWriter.print("\t份数:" + 1 + "\n");
                        printWriter.println("------------------------------------------------");
                        printWriter.println("下单时间:" + "2017-00-00");
                        printWriter.println("\n\n");
                        // The earlier println calls flush the auto-flushing writer, so the text is
                        // already on the socket before the feed and cut bytes go out directly;
                        // text written with print after the last println would stay buffered and
                        // reach the printer after the cut.
                        sendFeedAndCut(socket, 2);
                        printWriter.close();
                        socket.close();

                    } catch (UnknownHostException e) {
                        ToastUtils.showOnMainThread(context, "网络打印机连接失败，请检查");
                        e.printStackTrace();
                    } catch (IOException e) {
                        ToastUtils.showOnMainThread(context, "网络打印机连接失败，请检查");
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    /**
     * With Lines = 2 this sends 1B 64 02 0A, then 1B 6D 0A. Encoding is ASCII, so a count above
     * 127 becomes '?', and write errors are only logged, never reported to the caller.
     */
    public void sendFeedAndCut(Socket socket, int Lines)
    {
        try
        {
            OutputStream os = socket.getOutputStream();

            /*走纸行数*/
            lastCommand = instance.buildFeedCommand(Lines) + instance.newLine();
            outputBytes = lastCommand.getBytes(Charset.forName("ASCII"));
            os.write(outputBytes);

            /*结束打印*/
            lastCommand = instance.cutCommand() + instance.newLine();
            outputBytes = lastCommand.getBytes(Charset.forName("ASCII"));
            os.write(outputBytes);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    protected byte[] buildAlignCommand(byte align) {
        return new byte[] { 0x1B, 0x61, align };
    }

    /*
     * LF
     */
    public String newLine() {
        return (new StringBuffer()).append((char) 0xA).toString();
    }

    /*
     * ESC m: execute partial cut
     */
    public String cutCommand() {
        return (new StringBuffer()).append((char) 0x1B).append((char) 0x6d).toString();
    }


}
