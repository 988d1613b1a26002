/*
 * Sends ESC/POS slips to network kitchen printers over raw TCP sockets. init copies the order data
 * and print mode into fields, keeps only the saved printers whose shop name matches the current
 * shop, and calls printToDevice once for each of those printers that has an IP, or once with the
 * given IP for a test page. printToDevice opens a socket on its own thread for each printer and
 * picks the slips by printType: 3 prints from the single-item fields, 4 and 5 from the OrderBean,
 * and any other value from the OrderDetailListBean. After type 4 slips, reportRefundStatus tells
 * the server the refund was printed. All printing threads read the fields that init sets, so init
 * assigns every field before it starts any thread.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailList;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailListBean;
import com.ixvetor.dianguanjiaphone.bean.PrintMachinBean;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Orders 打印
 */
public class PrinterManager {


    /**
     * IP of the printer being dispatched. init overwrites it on each pass of its loop, so
     * afterwards it holds the last printer's IP. Each printing thread uses the ip argument passed
     * to printToDevice instead.
     */
    String printerIp;
    /**
     * One TCP port read by every printing thread, so all printers reached from one init call are
     * contacted on this same port.
     */
    int printerPort;

    /**
     * The context passed to init. It is used to read preferences and to show the
     * connection-failure Toasts from the printing threads.
     */
    private Context context;
    /**
     * Printers saved under the current shop name, in saved order. The num that printToDevice
     * receives is a position in this list, and the failure Toast uses it to look up the printer's
     * name.
     */
    List<PrintMachinBean> printers;
    /**
     * Order data for every printType other than 3, 4 and 5. Its detail list also drives the
     * maxNameWidth scan in the default path.
     */
    OrderDetailListBean orderDetail;
    /**
     * The one order line printed when printType is 3. It is read together with tableNo, dayNumber,
     * orderTime and refundCount.
     */
    private OrderDetailList singleDetail;
    PreferenceHelper cache;
    /**
     * When true, each connected printer gets only the test page, whatever printType holds.
     */
    boolean testPrint;
    private String tableNo;
    private String dayNumber;
    private String orderTime;
    /**
     * Order used by the printType 4 and 5 slips, and the source of the order number sent by
     * reportRefundStatus.
     */
    private OrderBean order;
    public boolean connected = false;
    /**
     * Chooses the slip layout in printToDevice: 3, 4, 5, or any other value for the default
     * kitchen path. In the default path, 1 gives the plain headings and any other value gives the
     * rush headings.
     */
    private int printType;
    /**
     * Used only by the printType 3 tickets. Null means a normal ticket. Any other value switches
     * the heading to the single-item refund title and appends the refunded portion count after the
     * quantity.
     */
    private String refundCount;
    private SharedPreferences prefs;
    private String shopId;
    /**
     * Read from preferences in init together with shopId. Both are sent only with the refund
     * status report.
     */
    private String accessToken;
    /**
     * Widest product name seen, measured in columns where each character in the basic CJK range
     * counts as two. It starts at 0, only the default path in printToDevice raises it, and nothing
     * lowers it. On a reused instance it therefore keeps the largest value from earlier calls, and
     * padText reads whatever value it holds.
     */
    int maxNameWidth = 0;
    /**
     * Characters per normal-size line. dashLine(lineWidth) draws the full-width separators, and
     * padText works from half of this value, 24.
     */
    int lineWidth = 48;

    /**
     * 通知服务器：打印完成
     */
    private void reportRefundStatus() {
        // Millisecond timestamp sent as the time field. The same string is passed to Md5Utils.sign
        // together with the job name, so the signature and the time field must both come from this
        // one variable.
        String time = System.currentTimeMillis() + "";

        // Posts the print-status form asynchronously: the call returns at once and OkHttp runs the
        // callback later on its own worker thread. The form carries the shop id, order number,
        // refund type, status and access token, so init must already have set order, shopId and
        // accessToken. printToDevice only calls this after the type 4 slips are written.
        HttpUtils.postAsync("https://api.orders.example/index/index",
                new com.squareup.okhttp.FormEncodingBuilder()
                        .add("job", "ixvetor.order.print.status.update")
                        .add("shop_id", shopId)
                        .add("order_no", order.getOrder_no())
                        .add("type", "Refund")
                        .add("status", "1")
                        .add("appid", "YOUR_APP_ID")
                        .add("access_token", accessToken)
                        .add("time", time)
                        .add("version", "1.0")
                        .add("sign", Md5Utils.sign("ixvetor.order.print.status.update", time))
                        .build(), new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
            }

            @Override
            public void onResponse(final Response response) {
                String body = null;
                try {
                    // ResponseBody.string reads the whole body and closes it, so it can be called
                    // only once. Any exception raised while reading or parsing is only printed to
                    // the log.
                    body = response.body().string();
                    parseResponse(body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void parseResponse(String body) {
        Gson gson = new Gson();
    }

    public String dashLine(int number) {
        // Builds a string of number hyphens by repeated concatenation. Zero or a negative number
        // gives an empty string. dashLine(48) fills exactly one normal-size line at the default
        // lineWidth.
        String dashLine = "";
        for (int i = 0; i < number; i++) {
            dashLine = dashLine + "-";
        }
        return dashLine;
    }

    // 按显示宽度补空格，汉字按两个字符计算
    public String padText(String data) {
        // Measures display width by replacing each character in the range U+4E00 to U+9FA5 with
        // two letters. For example, a table name of one digit plus one Chinese character measures
        // 3. Characters outside that range, including full-width brackets and punctuation, count
        // as one.
        String tempPadData = data.replaceAll("[\\u4e00-\\u9fa5]", "aa");
        // With lineWidth 48 this test reads maxNameWidth*2+3 > 24, which is true when maxNameWidth
        // is 11 or more. In that case the text is padded out to maxNameWidth columns: a 4-column
        // table name with maxNameWidth 12 gets 8 spaces. Text already as wide or wider gets no
        // spaces, because the loop runs zero times when the count is negative.
        if (maxNameWidth * 2 + 3 > lineWidth / 2) {
            int tempB = maxNameWidth - tempPadData.length();
            for (int i = 0; i < tempB; i++) {
                data = data + " ";
            }
        } else {
            // Narrow case: count = 21 − 2 × width, and half of count is appended as spaces. A
            // 3-column name gives 21 − 6 = 15, so 7 spaces. A name of 10 or more columns makes
            // count 1 or less, and integer halving then gives no padding.
            tempPadData = data.replaceAll("[\\u4e00-\\u9fa5]", "aa");
            int count = (lineWidth / 2 - 3) - tempPadData.length() * 2;

            for (int i = 0; i < count / 2; i++) {
                data = data + " ";
            }
        }

        return data;
    }

    /**
     * 开始打印
     *
     * @param context    context
     * @param ip         打印机IP地址
     * @param port       打印机端口
     * @param testPage   是否打印测试页
     * @param orderTable 订单
     */
    public void init(
            final Context context, String ip, int port, Boolean testPage, OrderDetailListBean orderTable,
            int mPrintType, OrderDetailList detailList, String mtableNo, String dayNo, String mOrderTime, OrderBean mOrderData,
            String refndCount) {
        // Every argument is copied into a field before any thread starts, because the printing
        // threads read these fields, not the parameters of init.
        printType = mPrintType;
        // The token and shop id are read now so that reportRefundStatus can send them later from
        // an OkHttp thread without needing the context.
        prefs = SharedPrefsUtils.getPrefs(context.getApplicationContext());

        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");

        orderDetail = orderTable;
        printerPort = port;
        tableNo = mtableNo;
        this.context = context;
        singleDetail = detailList;
        dayNumber = dayNo;
        orderTime = mOrderTime;
        order = mOrderData;
        refundCount = refndCount;
        // A fresh list on each call, so printers from an earlier init are dropped. It must be
        // filled before printToDevice runs, because the failure Toast looks printer names up by
        // index in this list.
        printers = new ArrayList<>();
        List<PrintMachinBean> printerList = null;
        cache = new PreferenceHelper(context, "initUserData");
        // Loads the saved printer list under its preference key. If nothing is saved and this
        // returns null, printers stays empty and no order is printed.
        printerList = PreferenceHelper.getList(context, "printMachinBeanList");

        if (printerList!=null){
            for (int i = 0 ; i < printerList.size() ; i++){
                // Keeps only printers whose saved shop name equals the current SHOPNAME
                // preference, in their saved order. equals is called on getShop_name, so each
                // saved printer needs a non-null shop name.
                if (printerList.get(i).getShop_name().equals(SharedPrefsUtils.getString(prefs, "SHOPNAME"))){
                    printers.add(printerList.get(i));
                }
            }
        }
        // From here on printerList is the filtered list, so the loop index below is also a valid
        // index into printers.
        printerList = printers;

        testPrint = testPage;

        // Test mode ignores the saved printers and prints only to the ip argument.
        if (testPage) {
            printerIp = ip;
            if (printerIp == null) {
                // Looper.prepare gives the calling thread a message queue so the Toast can be
                // created there. It throws if the thread already has a Looper, so this branch only
                // works when init runs on a thread without one. Looper.loop then keeps the thread
                // in that message loop.
                Looper.prepare();
                Toast.makeText(context, "厨房打印机连接异常,请查看IP", Toast.LENGTH_SHORT).show();
                Looper.loop();
            } else {
                // 1000 is passed as the printer index, which printToDevice treats as the test-page
                // marker rather than a position in printers.
                printToDevice(printerIp, false, false, null, 1000);
            }
        } else {
            if (printerList == null) {
                Looper.prepare();
                Toast.makeText(context, "请先设置打印机ip地址！", Toast.LENGTH_SHORT).show();
                Looper.loop();
            } else {
                // Starts one thread for each printer that has a non-null IP, so the printers work
                // in parallel and finish in no fixed order. isFoodCut enables the per-category
                // tickets, isFoodCount enables the full slip, and getAreaName gives the category
                // ids routed to that printer.
                for (int i = 0; i < printerList.size(); i++) {
                    printerIp = printerList.get(i).getIP();
                    Log.e("printerSingle: ", String.valueOf(printerIp));
                    boolean printerSingle = printerList.get(i).isFoodCut();
                    boolean printerTotal = printerList.get(i).isFoodCount();
                    Integer[] idList = printerList.get(i).getAreaName();
                    // A printer saved without an IP is skipped without any message. Its index is
                    // still used, so the numbering of the remaining printers stays aligned with
                    // printers.
                    if (printerIp != null) {
                        printToDevice(printerIp, printerSingle, printerTotal, idList, i);
                    }
                }
            }
        }

    }

    /**
     * 连接打印机，发送打印指定
     *
     * @param ip          ip
     * @param printSingle 单据打印标识
     * @param printTotal  总单打印标识
     * @param idList      商品分类ID
     * @param num         打印机序号，1000 表示测试页
     */
    private void printToDevice(final String ip, final boolean printSingle, final boolean printTotal, final Integer[] idList, final int num) {
        // Android does not allow socket I/O on the main thread, so the whole print job runs on a
        // new Thread. The anonymous class also holds the slip helpers, which read the captured ip,
        // idList and num as well as the outer fields.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Socket socket = null;
                // Each printer thread keeps its own connection result.
                boolean connected;
                try {
                    socket = new Socket();
                    //连接网络超时5s
                    Log.e("--printer--", "ip=" + ip + "port=" + printerPort);
                    // Connects with a 5000 ms timeout. A refused, unreachable or slow printer
                    // throws IOException here, which leads to the failure Toast below and skips
                    // all printing for this printer.
                    socket.connect(new InetSocketAddress(ip, printerPort), 5000);
                    connected = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    connected = false;
                }

                // 打印机连不上提示

                if (!connected) {
                    // 1000 marks the test page, which has no entry in printers to name. Any other
                    // num is this printer's position in printers, taken from the loop in init.
                    if (num == 1000) {
                        // The Toast is shown on the main thread, so this printer's thread ends here.
                        ToastUtils.showOnMainThread(context, "打印机连接异常,请查看IP");
                    } else {
                        ToastUtils.showOnMainThread(context, "打印机:" + printers.get(num).getName() + "连接异常,请查看IP");
                    }

                } else {
                    try {
                        // 打印
                        PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "GBK"), true);
                        EscPosCommands cmds = EscPosCommands.getInstance();

                        // In test mode only the test page is printed. idList is null in that case
                        // and is never read.
                        if (testPrint) {
                            printTestPage(writer, cmds);
                        } else {
                            // printType 3 prints the one order line held in singleDetail, and only
                            // when this printer has per-item tickets enabled. printTotal is not
                            // read on this path.
                            if (printType == 3) {
                                if (printSingle) {
                                    printSingleItem(writer, cmds);
                                    // For a set meal (product type "3"), each child whose category
                                    // id appears among this printer's ids gets its own ticket
                                    // after the item ticket, so one set can print to several
                                    // kitchens. An id listed twice in idList prints that child
                                    // twice.
                                    if (singleDetail.getProduct_type().equals("3")) {
                                        for (int i = 0; i < singleDetail.getCombosBeen().size(); i++) {
                                            for (int j = 0; j < idList.length; j++) {
                                                if (singleDetail.getCombosBeen().get(i).getChild_product_type_id().equals(String.valueOf(idList[j]))) {
                                                    // Each child ticket starts by resetting the print
                                                    // mode and setting the alignment and size for the
                                                    // heading. The lines that follow switch back to the
                                                    // normal size and alignment.
                                                    writer.write(cmds.setPrintMode(0));
                                                    writer.write(cmds.setAlignment(0x01));
                                                    writer.write(cmds.setCharSize(0x04));
                                                    // A non-null refundCount replaces the heading with
                                                    // the single-item refund title.
                                                    if (refundCount == null) {
                                                        if (printType == 1) {
                                                            writer.println("单菜");
                                                        } else {
                                                            writer.println("单菜(催菜！请尽快处理！)");
                                                        }
                                                    } else {
                                                        writer.println("单品退单");
                                                    }
                                                    writer.write(cmds.feedLines(0x01));
                                                    writer.write(cmds.lineBreak());
                                                    writer.write(cmds.setCharSize(0x00));
                                                    writer.write(cmds.setAlignment(0x00));
                                                    writer.write("桌号：");
                                                    writer.write(cmds.setCharSize(0x03));
                                                    // The table number comes from tableNo, padded by
                                                    // padText, which depends on the current
                                                    // maxNameWidth.
                                                    writer.write(padText(tableNo) + "\n");

                                                    writer.write(cmds.setCharSize(0x00));
                                                    writer.write(cmds.setAlignment(0x00));
                                                    writer.write("取餐号：");
                                                    writer.write(cmds.setCharSize(0x03));
                                                    writer.write(dayNumber + "\n");
                                                    writer.write(cmds.setCharSize(0x00));
                                                    writer.write(dashLine(lineWidth) + "\n");
                                                    writer.write(cmds.setCharSize(0x00));
                                                    writer.write(cmds.setAlignment(0x00));

                                                    // The parent set name, with the set suffix, is
                                                    // printed under the child so the kitchen can see
                                                    // which set the child belongs to.
                                                    String parentName = singleDetail.getProduct_name() + "(套餐)";

                                                    writer.write(cmds.setCharSize(0x00));
                                                    writer.write(cmds.setAlignment(0x00));
                                                    writeWrappedText(writer, cmds, singleDetail.getCombosBeen().get(i).getChild_product_name());
                                                    // The "x" is written before the size command, so it
                                                    // prints at the size writeWrappedText left. The
                                                    // quantity after it uses the newly set size.
                                                    writer.write("x" + cmds.setCharSize(0x03));
                                                    if (refundCount == null) {
                                                        writer.write(FormatUtils.trimTrailingZeros(singleDetail.getCombosBeen().get(i).getProduct_num()) + "\n");
                                                    } else {
                                                        // On a refund, the quantity is followed by the
                                                        // refunded portion count taken from refundCount.
                                                        writer.write(FormatUtils.trimTrailingZeros(singleDetail.getCombosBeen().get(i).getProduct_num()) +
                                                                "(已退" + refundCount + "份)\n");
                                                    }
                                                    writer.write(cmds.setCharSize(0x00));
                                                    writer.write("(属于" + parentName + ')' + "\n");

                                                    writer.write(cmds.setCharSize(0x00));
                                                    writer.write(dashLine(lineWidth) + "\n");

                                                    writer.write(cmds.feedLines(0x01));
                                                    writer.write(cmds.setCharSize(0x00));
                                                    writer.write(cmds.setAlignment(0x00));
                                                    writer.print("下单时间:");
                                                    writer.write(cmds.setCharSize(0x00));
                                                    // The order time on these tickets comes from the
                                                    // orderTime field passed to init.
                                                    writer.write(DateUtils2.formatDateTime(orderTime) + "\n");

                                                    writer.write(cmds.setCharSize(0x00));
                                                    writer.write("");

                                                    // Six feed lines and a cut end each ticket, so every
                                                    // matching child comes out as a separate slip.
                                                    writer.write(cmds.feedLines(6));
                                                    writer.write(cmds.cutPaper());
                                                }
                                            }

                                        }
                                    }
                                }
                            } else {

                                // printType 4 and 5 print from the OrderBean. Type 4 uses the
                                // refund headings and type 5 the normal ones.
                                if (printType == 4 || printType == 5) {
                                    if (!printSingle && !printTotal) {
                                        // With both ticket kinds disabled, a Toast is shown from
                                        // this worker thread by giving it a Looper. The return is
                                        // reached only after Looper.loop ends, and nothing is
                                        // written to the socket on this path.
                                        Looper.prepare();
                                        Toast.makeText(context, "未打开，打印菜单", Toast.LENGTH_SHORT).show();
                                        Looper.loop();
                                        return;
                                    }
                                    // The full slip is written first and the per-category tickets
                                    // after it, all in one stream, so the printer cuts them as
                                    // separate slips in that order.
                                    if (printTotal) {
                                        printBillSlip(writer, cmds);
                                    }
                                    if (printSingle) {
                                        printOrderTickets(idList, writer, cmds);

                                        // printOrderTickets skips set meals, and they are handled
                                        // here instead. Each child is matched by its own category
                                        // id, not the parent's, so the children of one set can go
                                        // to different printers.
                                        for (int i = 0; i < order.getDetail().size(); i++) {
                                            if (order.getDetail().get(i).getProduct_type().equals("3")) {
                                                for (int j = 0; j < order.getDetail().get(i).getCombosBeen().size(); j++) {
                                                    for (int k = 0; k < idList.length; k++) {
                                                        if (order.getDetail().get(i).getCombosBeen().get(j).getChild_product_type_id().equals(String.valueOf(idList[k]))) {
                                                            writer.write(cmds.setPrintMode(0));
                                                            writer.write(cmds.setAlignment(0x01));
                                                            writer.write(cmds.setCharSize(0x04));
                                                            if (printType == 4) {
                                                                writer.println("订单已退！（单菜）");
                                                            } else {
                                                                writer.println("单菜");
                                                            }
                                                            writer.write(cmds.feedLines(0x01));
                                                            writer.write(cmds.lineBreak());
                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write(cmds.setAlignment(0x00));
                                                            writer.write("桌号：");
                                                            writer.write(cmds.setCharSize(0x03));
                                                            writer.write(padText(order.getTable_name()) + "\n");

                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write(cmds.setAlignment(0x00));
                                                            writer.write("取餐号：");
                                                            writer.write(cmds.setCharSize(0x03));
                                                            writer.write(order.getDay_number() + "\n");
                                                            // Order type "3" adds a line with the label
                                                            // OrderLabelUtils.getTakeoutName gives for
                                                            // order_from, followed by the third-party day
                                                            // number.
                                                            if (order.getOrder_type().equals("3")) {
                                                                writer.write(cmds.setCharSize(0x00));
                                                                writer.write(cmds.setAlignment(0x00));
                                                                writer.write(OrderLabelUtils.getTakeoutName(order.getOrder_from()) + "单号：");
                                                                writer.write(cmds.setCharSize(0x03));
                                                                writer.write(order.getThird_day_number() + "\n");
                                                            }
                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write(dashLine(lineWidth) + "\n");
                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write(cmds.setAlignment(0x00));

                                                            // parentName always receives the set suffix here,
                                                            // because this loop only reaches lines whose product
                                                            // type is "3".
                                                            String parentName = "";
                                                            if (order.getDetail().get(i).getProduct_type().equals("3")) {
                                                                parentName = order.getDetail().get(i).getProduct_name() + "(套餐)";
                                                            } else {
                                                                parentName = order.getDetail().get(i).getProduct_name();
                                                            }

                                                            writeWrappedText(writer, cmds, order.getDetail().get(i).getCombosBeen().get(j).getChild_product_name());
                                                            writer.write("x" + cmds.setCharSize(0x03));
                                                            writer.write(FormatUtils.trimTrailingZeros(order.getDetail().get(i).getCombosBeen().get(j).getProduct_num()) + "\n");
                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write("(属于" + parentName + ')' + "\n");

                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write(dashLine(lineWidth) + "\n");
                                                            writer.write(cmds.setCharSize(0x03));
                                                            // A null memo prints the label with nothing after
                                                            // it, so the memo line is present on every ticket.
                                                            writer.write("备注：" + (order.getMemo() == null ? "" : order.getMemo()) + "\n");

                                                            writer.write(cmds.feedLines(0x01));
                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write(cmds.setAlignment(0x00));
                                                            writer.print("下单时间:");
                                                            writer.write(cmds.setCharSize(0x00));
                                                            // OrderBean tickets show the create time, while the
                                                            // default path shows the confirm time.
                                                            writer.write(DateUtils2.formatDateTime(order.getCreate_time()) + "\n");

                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write("");

                                                            writer.write(cmds.feedLines(6));
                                                            writer.write(cmds.cutPaper());
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                    // The refund print is reported only after every type 4 slip
                                    // for this printer has been written. Each connected printer
                                    // thread that gets this far sends its own report, so several
                                    // printers produce several reports.
                                    if (printType == 4)
                                        reportRefundStatus();
                                } else {
                                    // 求最大字节数
                                    for (int i = 0; i < orderDetail.data.getDetail().size(); i++) {
                                        String pName;
                                        if (orderDetail.data.getDetail().get(i).getProduct_type().equals("2")) {
                                            String guige = "";
                                            // natures_name must be non-null here. An empty string
                                            // leaves only the spec in brackets, for example
                                            // name(L); otherwise the natures follow a comma, as in
                                            // name(L,no ice).
                                            if (orderDetail.data.getDetail().get(i).natures_name.equals("")) {
                                                guige = "(" + orderDetail.data.getDetail().get(i).specification + ")";
                                            } else {
                                                guige = "(" + orderDetail.data.getDetail().get(i).specification + "," +
                                                        orderDetail.data.getDetail().get(i).natures_name + ")";
                                            }
                                            pName = orderDetail.data.getDetail().get(i).getProduct_name() + guige;
                                            pName = (pName.replaceAll("[\\u4e00-\\u9fa5]", "aa"));
                                        } else if (orderDetail.data.getDetail().get(i).getProduct_type().equals("3")) {
                                            pName = orderDetail.data.getDetail().get(i).getProduct_name() + "(套餐)";
                                            pName = (pName.replaceAll("[\\u4e00-\\u9fa5]", "aa"));
                                        } else {
                                            pName = (orderDetail.data.getDetail().get(i).getProduct_name().replaceAll("[\\u4e00-\\u9fa5]", "aa"));
                                        }

                                        if (pName.length() > maxNameWidth) {
                                            maxNameWidth = pName.length();
                                        }
                                    }

                                    // Same guard as on the OrderBean path: with neither ticket
                                    // kind enabled, a Toast is shown from this thread through its
                                    // own Looper, and the socket receives nothing.
                                    if (!printSingle && !printTotal) {
                                        Looper.prepare();
                                        Toast.makeText(context, "未打开，打印菜单", Toast.LENGTH_SHORT).show();
                                        Looper.loop();
                                        return;
                                    }
                                    // The kitchen full slip is written before the per-category
                                    // tickets.
                                    if (printTotal) {
                                        printCheckSlip(writer, cmds);
                                    }

                                    if (printSingle) {
                                        printKitchenTickets(idList, writer, cmds);

                                        // Set meals from orderDetail are split into child tickets
                                        // here, because printKitchenTickets skips product type
                                        // "3".
                                        for (int i = 0; i < orderDetail.data.getDetail().size(); i++) {
                                            if (orderDetail.data.getDetail().get(i).getProduct_type().equals("3")) {
                                                for (int j = 0; j < orderDetail.data.getDetail().get(i).getCombosBeen().size(); j++) {
                                                    for (int k = 0; k < idList.length; k++) {
                                                        if (orderDetail.data.getDetail().get(i).getCombosBeen().get(j).getChild_product_type_id().equals(String.valueOf(idList[k]))) {
                                                            writer.write(cmds.setPrintMode(0));
                                                            writer.write(cmds.setAlignment(0x01));
                                                            writer.write(cmds.setCharSize(0x04));
                                                            // printType 1 gives the plain heading. Any other
                                                            // value reaching the default path gives the rush
                                                            // heading.
                                                            if (printType == 1) {
                                                                writer.println("单菜");
                                                            } else {
                                                                writer.println("单菜(催菜！请尽快处理！)");
                                                            }
                                                            writer.write(cmds.feedLines(0x01));
                                                            writer.write(cmds.lineBreak());
                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write(cmds.setAlignment(0x00));
                                                            writer.write("桌号：");
                                                            writer.write(cmds.setCharSize(0x03));
                                                            writer.write(padText(orderDetail.data.getTable_name()) + "\n");

                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write(cmds.setAlignment(0x00));
                                                            writer.write("取餐号：");
                                                            writer.write(cmds.setCharSize(0x03));
                                                            writer.write(orderDetail.data.getDay_number() + "\n");
                                                            // For order type "3", the takeout label and the
                                                            // third-party day number are added beneath the day
                                                            // number.
                                                            if (orderDetail.data.getOrder_type().equals("3")) {
                                                                writer.write(cmds.setCharSize(0x00));
                                                                writer.write(cmds.setAlignment(0x00));
                                                                writer.write(OrderLabelUtils.getTakeoutName(orderDetail.data.getOrder_from()) + "单号：");
                                                                writer.write(cmds.setCharSize(0x03));
                                                                writer.write(orderDetail.data.getThird_day_number() + "\n");
                                                            }
                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write(dashLine(lineWidth) + "\n");
                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write(cmds.setAlignment(0x00));

                                                            String parentName = "";
                                                            if (orderDetail.data.getDetail().get(i).getProduct_type().equals("3")) {
                                                                parentName = orderDetail.data.getDetail().get(i).getProduct_name() + "(套餐)";
                                                            } else {
                                                                parentName = orderDetail.data.getDetail().get(i).getProduct_name();
                                                            }

                                                            writeWrappedText(writer, cmds, orderDetail.data.getDetail().get(i).getCombosBeen().get(j).getChild_product_name());
                                                            writer.write("x" + cmds.setCharSize(0x03));
                                                            writer.write(FormatUtils.trimTrailingZeros(orderDetail.data.getDetail().get(i).getCombosBeen().get(j).getProduct_num()) + "\n");
                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write("(属于" + parentName + ')' + "\n");

                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write(dashLine(lineWidth) + "\n");
                                                            writer.write(cmds.setCharSize(0x03));
                                                            writer.write("备注：" + (orderDetail.data.getMemo() == null ? "" : orderDetail.data.getMemo()) + "\n");

                                                            writer.write(cmds.feedLines(0x01));
                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write(cmds.setAlignment(0x00));
                                                            writer.print("下单时间:");
                                                            writer.write(cmds.setCharSize(0x00));
                                                            // Tickets on this path show the confirm time of
                                                            // orderDetail rather than a create time.
                                                            writer.write(DateUtils2.formatDateTime(orderDetail.data.getConfirm_time()) + "\n");

                                                            writer.write(cmds.setCharSize(0x00));
                                                            writer.write("");

                                                            writer.write(cmds.feedLines(6));
                                                            writer.write(cmds.cutPaper());
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Closing the writer flushes the buffered commands and closes the socket's
                        // stream. These closes run only when no exception was thrown while
                        // writing.
                        writer.close();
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

            // 名称显示宽度不足 20 时补空格，否则每 7 个字符换行
            private void writeWrappedText(PrintWriter writer, EscPosCommands cmds, String text) {
                // Pads or wraps a name into a 20-column field, measured with CJK characters
                // counted as two columns. A three-character Chinese name measures 6, so it gets 14
                // spaces and the "x" and quantity that follow start at column 20.
                String tempData = text;
                tempData = tempData.replaceAll("[\\u4e00-\\u9fa5]", "aa");

                // Below 20 columns the text is padded to exactly 20. At 20 or more it is wrapped
                // instead. Seven characters are at most 14 columns, so any text reaching 20 has at
                // least 10 characters and substring(0, 7) cannot fail.
                if (tempData.length() < 20) {
                    int tempLength = 20 - tempData.length();

                    for (int i = 0; i < tempLength; i++) {
                        text = text + " ";
                    }
                    writer.write(cmds.setCharSize(0x03));
                    writer.write(text);

                } else {
                    writer.write(cmds.setCharSize(0x03));
                    // The split counts characters, not columns. A 12-character Chinese name
                    // measures 24, so 7 characters print on one line and the remaining 5,
                    // measuring 10, are padded with 10 spaces. Each call removes 7 characters, so
                    // the recursion ends.
                    writer.write(text.substring(0, 7) + "\n");
                    writeWrappedText(writer, cmds, text.substring(7, text.length()));
                }
            }

            // Prints the ticket for singleDetail once for each entry of idList equal to its type
            // id, using tableNo, dayNumber and orderTime from init. Unlike the order-based ticket
            // methods it does not skip set meals, so a set whose own category matches gets a
            // ticket listing all its children, and printToDevice may then add separate child
            // tickets.
            private void printSingleItem(PrintWriter writer, EscPosCommands cmds) {
                for (int i = 0; i < idList.length; i++) {
                    if (singleDetail.getType_id().equals(String.valueOf(idList[i]))) {
                        writer.write(cmds.setPrintMode(0));
                        writer.write(cmds.setAlignment(0x01));
                        writer.write(cmds.setCharSize(0x04));
                        if (refundCount == null) {
                            if (printType == 1) {
                                writer.println("单菜");
                            } else {
                                writer.println("单菜(催菜！请尽快处理！)");
                            }
                        } else {
                            writer.println("单品退单");
                        }
                        writer.write(cmds.feedLines(0x01));
                        writer.write(cmds.lineBreak());
                        writer.write(cmds.setCharSize(0x00));
                        writer.write(cmds.setAlignment(0x00));
                        writer.write("桌号：");
                        writer.write(cmds.setCharSize(0x03));
                        writer.write(padText(tableNo) + "\n");

                        writer.write(cmds.setCharSize(0x00));
                        writer.write(cmds.setAlignment(0x00));
                        writer.write("取餐号：");
                        writer.write(cmds.setCharSize(0x03));
                        writer.write(dayNumber + "\n");

                        writer.write(cmds.setCharSize(0x00));
                        writer.write(dashLine(lineWidth) + "\n");
                        writer.write(cmds.setCharSize(0x00));
                        writer.write(cmds.setAlignment(0x00));
                        // Column header for name and quantity. The item lines below line up with
                        // it because writeWrappedText pads each name to 20 columns before the "x".
                        writer.write("商品名称                             份数\n");
                        writer.write(dashLine(lineWidth) + "\n");

                        String pName;
                        boolean isPackage = false;
                        // Type "2" appends the spec and, when present, the natures in brackets.
                        // Type "3" appends the set suffix and lists the children below the
                        // quantity. Any other type prints the bare product name.
                        if (singleDetail.getProduct_type().equals("2")) {
                            String guige = "";
                            if (singleDetail.natures_name.equals("")) {
                                guige = "(" + singleDetail.specification + ")";
                            } else {
                                guige = "(" + singleDetail.specification + "," + singleDetail.natures_name + ")";
                            }
                            pName = singleDetail.getProduct_name() + guige;
                        } else if (singleDetail.getProduct_type().equals("3")) {
                            pName = singleDetail.getProduct_name() + "(套餐)";
                            isPackage = true;
                        } else {
                            pName = singleDetail.getProduct_name();
                        }

                        writer.write(cmds.setCharSize(0x00));
                        writer.write(cmds.setAlignment(0x00));
                        writer.write(cmds.setCharSize(0x03));
                        // The name is printed at the size writeWrappedText sets. The size is then
                        // reset for the "x" and set again for the quantity.
                        writeWrappedText(writer, cmds, pName);
                        writer.write(cmds.setCharSize(0x00));
                        writer.write("x");
                        writer.write(cmds.setCharSize(0x03));
                        // A null refundCount prints only the quantity. Otherwise the refunded
                        // portion count follows it.
                        if (refundCount == null) {
                            writer.write(FormatUtils.trimTrailingZeros(singleDetail.getNum()) + "\n");
                        } else {
                            writer.write(FormatUtils.trimTrailingZeros(singleDetail.getNum()) + "(已退" + refundCount + "份)" + "\n");
                        }


                        writer.write(cmds.setCharSize(0x01));
                        // Children are listed only for a set that has a non-null combo list. Each
                        // child line shows the child name and quantity in brackets at the size set
                        // just above.
                        if (isPackage && singleDetail.getCombosBeen() != null) {
                            for (int k = 0; k < singleDetail.getCombosBeen().size(); k++) {
                                List<OrderDetailList.CombosBeans> combosBeanArr = singleDetail.getCombosBeen();

                                if (i == singleDetail.getCombosBeen().size() - 1) {
                                    writer.write("(" + combosBeanArr.get(k).getChild_product_name() + "    x" + combosBeanArr.get(k).getProduct_num() + ")\n");
                                } else {
                                    writer.write("(" + combosBeanArr.get(k).getChild_product_name() + "    x" + combosBeanArr.get(k).getProduct_num() + ")\n");
                                }
                            }
                        }

                        // The footer is a separator, one feed line, the order time, six feed lines
                        // and a cut, so each matching entry in idList yields a complete slip.
                        writer.write(cmds.setCharSize(0x00));
                        writer.write(dashLine(lineWidth) + "\n");

                        writer.write(cmds.feedLines(0x01));
                        writer.write(cmds.setCharSize(0x00));
                        writer.write(cmds.setAlignment(0x00));
                        writer.print("下单时间:");
                        writer.write(cmds.setCharSize(0x00));
                        writer.write(DateUtils2.formatDateTime(orderTime) + "\n");

                        writer.write(cmds.setCharSize(0x00));
                        writer.write("");

                        writer.write(cmds.feedLines(6));
                        writer.write(cmds.cutPaper());
                    }
                }
            }

            // Writes the full-order slip from the OrderBean: a heading (the refund title when
            // printType is 4), table, day number, a third-party number line for order type "3",
            // every order line with its set children, the memo and the create time, then a cut. It
            // does not read idList, so every printer with the full slip enabled receives all
            // lines.
            private void printBillSlip(PrintWriter writer, EscPosCommands cmds) {

                writer.write(cmds.setPrintMode(0));
                writer.write(cmds.setAlignment(0x01));
                writer.write(cmds.setCharSize(0x04));
                if (printType == 4) {
                    writer.println("订单已退！（总单）");
                } else {
                    writer.println("总单");
                }
                writer.write(cmds.feedLines(0x01));
                writer.write(cmds.lineBreak());
                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.write("桌号：");
                writer.write(cmds.setCharSize(0x03));
                // padText gives the table number the same padding rule as on the tickets, using
                // whatever maxNameWidth currently holds.
                writer.write(padText(order.getTable_name()) + "\n");

                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.write("取餐号：");
                writer.write(cmds.setCharSize(0x03));
                writer.write(order.getDay_number() + "\n");
                if (order.getOrder_type().equals("3")) {
                    writer.write(cmds.setCharSize(0x00));
                    writer.write(cmds.setAlignment(0x00));
                    writer.write(OrderLabelUtils.getTakeoutName(order.getOrder_from()) + "单号：");
                    writer.write(cmds.setCharSize(0x03));
                    writer.write(order.getThird_day_number() + "\n");
                }
                writer.write(cmds.setCharSize(0x00));
                writer.write(dashLine(lineWidth) + "\n");
                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.write("商品名称                             份数\n");
                writer.write(dashLine(lineWidth) + "\n");

                // Every detail line is printed in list order. An empty list leaves only the
                // header, memo and time.
                for (int i = 0; i < order.getDetail().size(); i++) {
                    String pName;
                    boolean isPackage = false;
                    // Names are built as on the tickets: spec and natures for type "2", the set
                    // suffix for type "3", and the bare name otherwise. getNatures_name must be
                    // non-null.
                    if (order.getDetail().get(i).getProduct_type().equals("2")) {
                        String guige = "";
                        if (order.getDetail().get(i).getNatures_name().equals("")) {
                            guige = "(" + order.getDetail().get(i).getSpecification() + ")";
                        } else {
                            guige = "(" + order.getDetail().get(i).getSpecification() + "," +
                                    order.getDetail().get(i).getNatures_name() + ")";
                        }
                        pName = order.getDetail().get(i).getProduct_name() + guige;
                    } else if (order.getDetail().get(i).getProduct_type().equals("3")) {
                        pName = order.getDetail().get(i).getProduct_name() + "(套餐)";
                        isPackage = true;
                    } else {
                        pName = order.getDetail().get(i).getProduct_name();
                    }

                    writeWrappedText(writer, cmds, pName);
                    // The "x" prints at the size left by writeWrappedText, and the quantity at the
                    // size appended after it.
                    writer.write("x" + cmds.setCharSize(0x03));
                    writer.write(FormatUtils.trimTrailingZeros(order.getDetail().get(i).getNum()) + "\n");

                    writer.write(cmds.setCharSize(0x01));
                    // Set children are listed under their parent at the size set just above. A set
                    // with a null combo list prints only its own line.
                    if (isPackage && order.getDetail().get(i).getCombosBeen() != null) {
                        for (int j = 0; j < order.getDetail().get(i).getCombosBeen().size(); j++) {
                            List<OrderBean.DetailBean.CombosBeans> combosBeanArr = order.getDetail().get(i).getCombosBeen();

                            if (j == order.getDetail().get(i).getCombosBeen().size() - 1) {
                                writer.write("(" + combosBeanArr.get(j).getChild_product_name() + "    x" + combosBeanArr.get(j).getProduct_num() + ")\n");
                            } else {
                                writer.write("(" + combosBeanArr.get(j).getChild_product_name() + "    x" + combosBeanArr.get(j).getProduct_num() + ")\n");
                            }
                        }
                    }
                }

                writer.write(cmds.setCharSize(0x00));
                writer.write(dashLine(lineWidth) + "\n");
                writer.write(cmds.setCharSize(0x03));
                // A null memo prints an empty memo line rather than omitting it.
                writer.write("备注：" + (order.getMemo() == null ? "" : order.getMemo()) + "\n");

                writer.write(cmds.feedLines(0x01));
                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.print("下单时间:");
                writer.write(cmds.setCharSize(0x00));
                writer.write(DateUtils2.formatDateTime(order.getCreate_time()) + "\n");

                writer.write(cmds.setCharSize(0x00));
                // One slip ends with six feed lines and a single cut, since this method prints the
                // whole order at once.
                writer.write(cmds.feedLines(6));
                writer.write(cmds.cutPaper());
            }

            // Gives each non-set order line whose type id matches an entry of idList its own
            // ticket. The idList parameter hides the captured array but receives the same one. Set
            // meals are left to the child loop in run, so a set never gets a parent ticket here.
            private void printOrderTickets(Integer[] idList, PrintWriter writer, EscPosCommands cmds) {
                for (int i = 0; i < order.getDetail().size(); i++) {
                    // 按商品分类匹配打印机
                    for (int j = 0; j < idList.length; j++) {
                        // A line matching two entries of idList gets two tickets. A line matching
                        // none is left to other printers.
                        if (order.getDetail().get(i).getType_id().equals(String.valueOf(idList[j]))) {
                            if (!order.getDetail().get(i).getProduct_type().equals("3")) {
                                writer.write(cmds.setPrintMode(0));

                                writer.write(cmds.setAlignment(0x01));
                                writer.write(cmds.setCharSize(0x04));
                                // printType 4 gives the refund heading. Type 5 gives the plain
                                // single-dish heading.
                                if (printType == 4) {
                                    writer.println("订单已退！（单菜）");
                                } else {
                                    writer.println("单菜");
                                }
                                writer.write(cmds.feedLines(0x01));
                                writer.write(cmds.lineBreak());
                                writer.write(cmds.setCharSize(0x00));
                                writer.write(cmds.setAlignment(0x00));
                                writer.write("桌号：");
                                writer.write(cmds.setCharSize(0x03));
                                writer.write(padText(order.getTable_name()) + "\n");

                                writer.write(cmds.setCharSize(0x00));
                                writer.write(cmds.setAlignment(0x00));
                                writer.write("取餐号：");
                                writer.write(cmds.setCharSize(0x03));
                                writer.write(order.getDay_number() + "\n");
                                // The third-party number line appears only for order type "3".
                                if (order.getOrder_type().equals("3")) {
                                    writer.write(cmds.setCharSize(0x00));
                                    writer.write(cmds.setAlignment(0x00));
                                    writer.write(OrderLabelUtils.getTakeoutName(order.getOrder_from()) + "单号：");
                                    writer.write(cmds.setCharSize(0x03));
                                    writer.write(order.getThird_day_number() + "\n");
                                }
                                writer.write(cmds.setCharSize(0x00));
                                writer.write(dashLine(lineWidth) + "\n");
                                writer.write(cmds.setCharSize(0x00));
                                writer.write(cmds.setAlignment(0x00));
                                writer.write("商品名称                             份数\n");
                                writer.write(dashLine(lineWidth) + "\n");

                                String pName;
                                boolean isPackage = false;
                                if (order.getDetail().get(i).getProduct_type().equals("2")) {
                                    String guige = "";
                                    if (order.getDetail().get(i).getNatures_name().equals("")) {
                                        guige = "(" + order.getDetail().get(i).getSpecification() + ")";
                                    } else {
                                        guige = "(" + order.getDetail().get(i).getSpecification() + "," +
                                                order.getDetail().get(i).getNatures_name() + ")";
                                    }
                                    pName = order.getDetail().get(i).getProduct_name() + guige;
                                } else if (order.getDetail().get(i).getProduct_type().equals("3")) {
                                    pName = order.getDetail().get(i).getProduct_name() + "(套餐)";
                                    isPackage = true;
                                } else {
                                    pName = order.getDetail().get(i).getProduct_name();
                                }

                                // The alignment and size are set before writeWrappedText, the size
                                // is reset so the "x" prints small, and then it is raised again
                                // for the quantity.
                                writer.write(cmds.setAlignment(0x00));
                                writer.write(cmds.setCharSize(0x03));
                                writeWrappedText(writer, cmds, pName);
                                writer.write(cmds.setCharSize(0x00));
                                writer.write("x");
                                writer.write(cmds.setCharSize(0x03));
                                writer.write(FormatUtils.trimTrailingZeros(order.getDetail().get(i).getNum()) + "\n");

                                writer.write(cmds.setCharSize(0x01));
                                // This check never passes in practice, because set lines are
                                // excluded above. The listing logic is the same as in
                                // printBillSlip.
                                if (isPackage && order.getDetail().get(i).getCombosBeen() != null) {
                                    for (int j2 = 0; j2 < order.getDetail().get(i).getCombosBeen().size(); j2++) {
                                        List<OrderBean.DetailBean.CombosBeans> combosBeanArr = order.getDetail().get(i).getCombosBeen();

                                        if (j2 == order.getDetail().get(i).getCombosBeen().size() - 1) {
                                            writer.write("(" + combosBeanArr.get(j2).getChild_product_name() + "    x" + combosBeanArr.get(j2).getProduct_num() + ")\n");
                                        } else {
                                            writer.write("(" + combosBeanArr.get(j2).getChild_product_name() + "    x" + combosBeanArr.get(j2).getProduct_num() + ")\n");
                                        }
                                    }
                                }

                                writer.write(cmds.setCharSize(0x00));
                                writer.write(dashLine(lineWidth) + "\n");
                                writer.write(cmds.setCharSize(0x03));
                                // The memo is repeated on every ticket so each kitchen sees it.
                                writer.write("备注：" + (order.getMemo() == null ? "" : order.getMemo()) + "\n");

                                writer.write(cmds.feedLines(0x01));
                                writer.write(cmds.setCharSize(0x00));
                                writer.write(cmds.setAlignment(0x00));
                                writer.print("下单时间:");
                                writer.write(cmds.setCharSize(0x00));
                                writer.write(DateUtils2.formatDateTime(order.getCreate_time()) + "\n");

                                writer.write(cmds.setCharSize(0x00));
                                writer.write("");

                                writer.write(cmds.feedLines(6));
                                writer.write(cmds.cutPaper());
                            }
                        }
                    }
                }
            }

            // Same layout as printBillSlip, but reads orderDetail.data and shows the confirm time.
            // The heading is the kitchen full slip when printType is 1 and the rush full slip
            // otherwise. It ignores idList, so every printer with the full slip enabled gets all
            // lines.
            private void printCheckSlip(PrintWriter writer, EscPosCommands cmds) {
                writer.write(cmds.setPrintMode(0));
                writer.write(cmds.setAlignment(0x01));
                writer.write(cmds.setCharSize(0x04));
                if (printType == 1) {
                    writer.println("-------厨房总单-------");
                } else {
                    writer.println("-------催单！！（总单）-------");
                }
                writer.write(cmds.feedLines(0x01));
                writer.write(cmds.lineBreak());
                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.write("桌号：");
                writer.write(cmds.setCharSize(0x03));
                writer.write(padText(orderDetail.data.getTable_name()) + "\n");

                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.write("取餐号：");
                writer.write(cmds.setCharSize(0x03));
                writer.write(orderDetail.data.getDay_number() + "\n");
                // The takeout label and third-party day number are printed only when the order
                // type is "3".
                if (orderDetail.data.getOrder_type().equals("3")) {
                    writer.write(cmds.setCharSize(0x00));
                    writer.write(cmds.setAlignment(0x00));
                    writer.write(OrderLabelUtils.getTakeoutName(orderDetail.data.getOrder_from()) + "单号：");
                    writer.write(cmds.setCharSize(0x03));
                    writer.write(orderDetail.data.getThird_day_number() + "\n");
                }
                writer.write(cmds.setCharSize(0x00));
                writer.write(dashLine(lineWidth) + "\n");
                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.write("商品名称                             份数\n");
                writer.write(dashLine(lineWidth) + "\n");

                // Each order line is printed as a name padded to 20 columns, then "x" and the
                // quantity, with set children listed beneath. The order follows the detail list.
                for (int i = 0; i < orderDetail.data.getDetail().size(); i++) {
                    String pName;
                    boolean isPackage = false;
                    if (orderDetail.data.getDetail().get(i).getProduct_type().equals("2")) {
                        String guige = "";
                        // natures_name and specification are read as fields, not through getters.
                        // An empty natures_name leaves only the spec in brackets.
                        if (orderDetail.data.getDetail().get(i).natures_name.equals("")) {
                            guige = "(" + orderDetail.data.getDetail().get(i).specification + ")";
                        } else {
                            guige = "(" + orderDetail.data.getDetail().get(i).specification + "," +
                                    orderDetail.data.getDetail().get(i).natures_name + ")";
                        }
                        pName = orderDetail.data.getDetail().get(i).getProduct_name() + guige;
                    } else if (orderDetail.data.getDetail().get(i).getProduct_type().equals("3")) {
                        pName = orderDetail.data.getDetail().get(i).getProduct_name() + "(套餐)";
                        isPackage = true;
                    } else {
                        pName = orderDetail.data.getDetail().get(i).getProduct_name();
                    }

                    writeWrappedText(writer, cmds, pName);
                    writer.write("x" + cmds.setCharSize(0x03));
                    writer.write(FormatUtils.trimTrailingZeros(orderDetail.data.getDetail().get(i).getNum()) + "\n");

                    writer.write(cmds.setCharSize(0x01));
                    // Set children are listed only when the combo list is non-null.
                    if (isPackage && orderDetail.data.getDetail().get(i).getCombosBeen() != null) {
                        for (int j = 0; j < orderDetail.data.getDetail().get(i).getCombosBeen().size(); j++) {
                            List<OrderDetailList.CombosBeans> combosBeanArr = orderDetail.data.getDetail().get(i).getCombosBeen();
                            if (j == orderDetail.data.getDetail().get(i).getCombosBeen().size() - 1) {
                                writer.write("(" + combosBeanArr.get(j).getChild_product_name() + "    x" + combosBeanArr.get(j).getProduct_num() + ")\n");
                            } else {
                                writer.write("(" + combosBeanArr.get(j).getChild_product_name() + "    x" + combosBeanArr.get(j).getProduct_num() + ")\n");
                            }
                        }
                    }
                }

                writer.write(cmds.setCharSize(0x00));
                writer.write(dashLine(lineWidth) + "\n");
                writer.write(cmds.setCharSize(0x03));
                // A null memo prints an empty memo line.
                writer.write("备注：" + (orderDetail.data.getMemo() == null ? "" : orderDetail.data.getMemo()) + "\n");

                writer.write(cmds.feedLines(0x01));
                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.print("下单时间:");
                writer.write(cmds.setCharSize(0x00));
                // The confirm time is passed to DateUtils2.formatDateTime for display.
                writer.write(DateUtils2.formatDateTime(orderDetail.data.getConfirm_time()) + "\n");

                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.feedLines(6));
                writer.write(cmds.cutPaper());
            }

            // Per-category tickets for the default path, following printOrderTickets but reading
            // orderDetail.data and showing the confirm time. Each non-set line whose type id
            // matches an entry of idList gets one ticket for each match, and set meals are left to
            // the child loop in run.
            private void printKitchenTickets(final Integer[] idList, PrintWriter writer, EscPosCommands cmds) {
                for (int i = 0; i < orderDetail.data.getDetail().size(); i++) {
                    // 按商品分类匹配打印机
                    for (int j = 0; j < idList.length; j++) {
                        if (orderDetail.data.getDetail().get(i).getType_id().equals(String.valueOf(idList[j]))) {
                            if (!orderDetail.data.getDetail().get(i).getProduct_type().equals("3")) {
                                writer.write(cmds.setPrintMode(0));
                                writer.write(cmds.setAlignment(0x01));
                                writer.write(cmds.setCharSize(0x04));
                                // printType 1 prints the plain single-dish heading. Any other
                                // value prints the rush heading.
                                if (printType == 1) {
                                    writer.println("单菜");
                                } else {
                                    writer.println("单菜(催菜！请尽快处理！)");
                                }
                                writer.write(cmds.feedLines(0x01));
                                writer.write(cmds.lineBreak());
                                writer.write(cmds.setCharSize(0x00));
                                writer.write(cmds.setAlignment(0x00));
                                writer.write("桌号：");
                                writer.write(cmds.setCharSize(0x03));
                                writer.write(padText(orderDetail.data.getTable_name()) + "\n");

                                writer.write(cmds.setCharSize(0x00));
                                writer.write(cmds.setAlignment(0x00));
                                writer.write("取餐号：");
                                writer.write(cmds.setCharSize(0x03));
                                writer.write(orderDetail.data.getDay_number() + "\n");
                                // For order type "3", the label from order_from and the
                                // third-party day number follow the day number.
                                if (orderDetail.data.getOrder_type().equals("3")) {
                                    writer.write(cmds.setCharSize(0x00));
                                    writer.write(cmds.setAlignment(0x00));
                                    writer.write(OrderLabelUtils.getTakeoutName(orderDetail.data.getOrder_from()) + "单号：");
                                    writer.write(cmds.setCharSize(0x03));
                                    writer.write(orderDetail.data.getThird_day_number() + "\n");
                                }
                                writer.write(cmds.setCharSize(0x00));
                                writer.write(dashLine(lineWidth) + "\n");
                                writer.write(cmds.setCharSize(0x00));
                                writer.write(cmds.setAlignment(0x00));
                                writer.write("商品名称                             份数\n");
                                writer.write(dashLine(lineWidth) + "\n");

                                String pName;
                                boolean isPackage = false;
                                // The name is built as in printCheckSlip. Type "3" cannot reach
                                // this point because of the check above, so in practice only types
                                // "2" and plain lines are printed here.
                                if (orderDetail.data.getDetail().get(i).getProduct_type().equals("2")) {
                                    String guige = "";
                                    if (orderDetail.data.getDetail().get(i).natures_name.equals("")) {
                                        guige = "(" + orderDetail.data.getDetail().get(i).specification + ")";
                                    } else {
                                        guige = "(" + orderDetail.data.getDetail().get(i).specification + "," +
                                                orderDetail.data.getDetail().get(i).natures_name + ")";
                                    }
                                    pName = orderDetail.data.getDetail().get(i).getProduct_name() + guige;
                                } else if (orderDetail.data.getDetail().get(i).getProduct_type().equals("3")) {
                                    pName = orderDetail.data.getDetail().get(i).getProduct_name() + "(套餐)";
                                    isPackage = true;
                                } else {
                                    pName = orderDetail.data.getDetail().get(i).getProduct_name();
                                }

                                // The size is switched around the "x" so that it prints smaller
                                // than the name and quantity on either side of it.
                                writer.write(cmds.setAlignment(0x00));
                                writer.write(cmds.setCharSize(0x03));
                                writeWrappedText(writer, cmds, pName);
                                writer.write(cmds.setCharSize(0x00));
                                writer.write("x");
                                writer.write(cmds.setCharSize(0x03));
                                writer.write(FormatUtils.trimTrailingZeros(orderDetail.data.getDetail().get(i).getNum()) + "\n");

                                writer.write(cmds.setCharSize(0x01));
                                if (isPackage && orderDetail.data.getDetail().get(i).getCombosBeen() != null) {
                                    for (int j2 = 0; j2 < orderDetail.data.getDetail().get(i).getCombosBeen().size(); j2++) {
                                        List<OrderDetailList.CombosBeans> combosBeanArr = orderDetail.data.getDetail().get(i).getCombosBeen();
                                        if (j2 == orderDetail.data.getDetail().get(i).getCombosBeen().size() - 1) {
                                            writer.write("(" + combosBeanArr.get(j2).getChild_product_name() + "    x" + combosBeanArr.get(j2).getProduct_num() + ")\n");
                                        } else {
                                            writer.write("(" + combosBeanArr.get(j2).getChild_product_name() + "    x" + combosBeanArr.get(j2).getProduct_num() + ")\n");
                                        }
                                    }
                                }

                                writer.write(cmds.setCharSize(0x00));
                                writer.write(dashLine(lineWidth) + "\n");
                                writer.write(cmds.setCharSize(0x03));
                                // The memo line is printed on every ticket. A null memo leaves
                                // only the label.
                                writer.write("备注：" + (orderDetail.data.getMemo() == null ? "" : orderDetail.data.getMemo()) + "\n");

                                writer.write(cmds.feedLines(0x01));
                                writer.write(cmds.setCharSize(0x00));
                                writer.write(cmds.setAlignment(0x00));
                                writer.print("下单时间:");
                                writer.write(cmds.setCharSize(0x00));
                                writer.write(DateUtils2.formatDateTime(orderDetail.data.getConfirm_time()) + "\n");

                                writer.write(cmds.setCharSize(0x00));
                                writer.write("");

                                // Each ticket is fed and cut on its own, so a printer serving
                                // several categories prints one slip per matching line.
                                writer.write(cmds.feedLines(6));
                                writer.write(cmds.cutPaper());
                            }
                        }
                    }
                }
            }

            // Prints a check page: a heading, a note on checking size ratios, one sample at each
            // character-size code next to its label, and hyphen rows of 48, 56, 64 and 72
            // characters so the operator can see which width fits on one line. The other slips
            // assume 48 through lineWidth.
            private void printTestPage(PrintWriter writer, EscPosCommands cmds) {
                writer.write(cmds.setAlignment(0x01));
                writer.write(cmds.setCharSize(0x04));
                writer.println("打印测试页");

                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                // This explanation line is longer than one printed line, so the printer wraps it
                // by itself.
                writer.println("1，字体检测：比较倍高，倍宽，倍高倍宽字符与普通字体是否符合高度和宽度倍数关系，如果符合则该打印机适用");

                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                // Each sample is written as a label at the normal size, followed by the same word
                // at the size under test, so the two can be compared on one line.
                writer.print("普通效果：");
                writer.write(cmds.setCharSize(0x00));
                writer.print("普通\n");

                writer.print("倍高效果：");
                writer.write(cmds.setCharSize(0x01));
                writer.print("倍高\n");

                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.print("倍宽效果：");
                writer.write(cmds.setCharSize(0x02));
                writer.print("倍宽\n");

                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.print("倍高倍宽效果：");
                writer.write(cmds.setCharSize(0x03));
                writer.print("倍高倍宽\n");

                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.print("四倍高效果：");
                writer.print(cmds.setCharSize(0x04));
                writer.print("四倍高\n");

                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.print("四倍宽效果：");
                writer.write(cmds.setCharSize(0x05));
                writer.print("四倍宽\n");

                writer.write(cmds.setCharSize(0x00));
                writer.write(cmds.setAlignment(0x00));
                writer.print("四倍宽倍宽效果：");
                writer.write(cmds.setCharSize(0x06));
                writer.print("四倍宽倍高\n");

                // The four hyphen rows show which line width the paper fits. A row longer than the
                // printer's width wraps onto a second line.
                writer.write(cmds.setCharSize(0x00));
                writer.print("48字符" + "\n");
                writer.print(dashLine(48) + "\n");
                writer.write(cmds.setCharSize(0x00));
                writer.print("56字符" + "\n");
                writer.print(dashLine(56) + "\n");
                writer.print("64字符" + "\n");
                writer.print(dashLine(64) + "\n");
                writer.print("72字符" + "\n");
                writer.print(dashLine(72) + "\n");

                writer.print("");
                writer.write("\n");
                // The page ends with six feed lines and a cut, like the order slips.
                writer.write(cmds.feedLines(6));
                writer.write(cmds.cutPaper());
            }
        }.start();
    }
}
