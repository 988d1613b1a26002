/*
 * Turns orders, refunds and payments into formatted receipts on a thermal printer driver. Each
 * public method queues a Runnable on the shared PrintExecutor and returns at once. The job then
 * drives this instance's single PrinterDriver through reset, size, alignment, typeface and text
 * calls, and ends with feedLines and print. Size, alignment and typeface stay in force until
 * changed, so every printText uses whatever was set last and the order of calls shapes the layout.
 * Shop name and cashier are read from SharedPreferences while the job runs. printOrder and
 * printOrderDetail build the same three order layouts from two different order beans.
 */
package com.ixvetor.dianguanjiaphone.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

import com.printsdk.callback.PrinterCallback;
import com.printsdk.driver.PrinterDriver;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailBean;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailList;
import com.ixvetor.dianguanjiaphone.bean.RebackOrderBean;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.PrintCommands;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import java.util.List;

/**
 * Holds one driver and its logging callback per instance. All four print methods reuse that
 * driver, so jobs queued from the same instance share its text settings.
 */
public class ReceiptPrinter {
    /**
     * Log tag used by the callback for every driver event it reports.
     */
    private static String TAG = "DoPrinter";
    /**
     * Created in the constructor and used afterwards only from inside executor jobs.
     */
    private PrinterDriver printer;
    private Context context;
    /**
     * Read inside each job for the SHOPNAME and USERNAME keys, so a receipt shows the values
     * stored when the job runs, not when it was queued.
     */
    private SharedPreferences preferences;

    /**
     * Registered with the driver in the constructor. It only logs, so print results and driver
     * errors never reach callers of the print methods.
     */
    private PrinterCallback mCallback = null;

    /**
     * Creates the driver from the given context and builds the logging callback. It then loads
     * preferences through the application context and attaches the callback last, so the driver
     * reports through it from the first job on.
     */
    public ReceiptPrinter(Context context) {
        this.context = context;

        if (printer == null)
            printer = new PrinterDriver(this.context);

        if (mCallback == null) {
            mCallback = new PrinterCallback() {

                /* 返回String操作结果 */
                @Override
                public void onReturnString(String result) {
                    // Logs the string result the driver returns for an operation.
                    Log.i(TAG, "onReturnString:" + result);
                }

                @Override
                public void onRunResult(boolean isSuccess) {
                    // Logs whether a driver run succeeded; nothing here retries or reports a
                    // failed print further.
                    Log.i(TAG, "onRunResult:" + isSuccess);
                }

                @Override
                public void onRaiseException(int code, String msg) {
                    // Logs the driver's error code and message; the error is not rethrown, so a
                    // failed job leaves only this log line behind.
                    Log.i(TAG, "onRaiseException:" + code + ":" + msg);
                }

            };
        }
        preferences = SharedPrefsUtils.getPrefs(this.context.getApplicationContext());
        // Attached once; every job queued later on this instance reports through this same
        // callback.
        printer.setCallback(mCallback);

    }


    /**
     * Prints a refund slip. The slip has a centered shop header, then the payment, trade and
     * refund numbers, the time and the cashier, then label-value lines for the amounts, status and
     * reason. It returns as soon as the job is queued.
     */
    public void printRefund(RebackOrderBean.DataBean refundOrder) {
        // Copied into a final local so the anonymous Runnable below can capture it.
        final RebackOrderBean.DataBean refundorders = refundOrder;
        // The whole layout runs on PrintExecutor's thread. An exception thrown there, for example
        // from a date formatter, ends the job before print is reached, and the caller is not told.
        PrintExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                printer.setTextSize(35);
                printer.reset();
                printer.setAlignment(PrintCommands.ALIGN_CENTER);
                // Shop name is centered, and is taken from the SHOPNAME preference at the moment
                // the job runs.
                printer.printText(SharedPrefsUtils.getString(preferences, "SHOPNAME") + "\n");
                printer.setTextSize(23);
                printer.printText("欢迎光临"+"\n\n");
                printer.setTextSize(24);
                // Left alignment set here stays in force for all detail lines until the footer
                // centers again.
                printer.setAlignment(PrintCommands.ALIGN_LEFT);

                printer.printText("支付单号：" + refundorders.getPay_no() + "\n\n");
                printer.printText("交易单号：" + refundorders.getOut_trade_no() + "\n\n");
                printer.printText("退款单号：" + refundorders.getRefund_no() + "\n\n");
                // Creation time is formatted by DateUtils2.formatDateTime; the double newline
                // after each field leaves a blank line between entries.
                printer.printText("交易时间：" + DateUtils2.formatDateTime(refundorders.getCreate_time()) + "\n\n");


                // The cashier printed is the USERNAME preference on this device, not a field of
                // the refund record.
                printer.printText("收 银 员：" + SharedPrefsUtils.getString(preferences, "USERNAME") + "\n");
                printer.setTextSize(32);
                // Rules print 24 dashes at size 32. Where the receipts use size 24 they print 32
                // dashes instead, giving the same product, 24 × 32 = 768.
                printer.printText("------------------------" + "\n");
                printer.setTextSize(24);
                // padLine places label and amount on one line; the amount string is printed as the
                // refund holds it, with no numeric formatting.
                printer.printText(FormatUtils.padLine("收款金额：", refundorders.getPay_money(), 1) + "\n\n");
                printer.printText(FormatUtils.padLine("退款金额：", refundorders.getMoney(), 1) + "\n\n");
                // The raw status code is converted to display text by OrderLabelUtils before
                // padding.
                printer.printText(FormatUtils.padLine("退款状态：", OrderLabelUtils.getRefundStatusText(refundorders.getStatus()), 1) + "\n\n");
                printer.printText(FormatUtils.padLine("退款原因：", refundorders.getCause(), 1) + "\n\n");

                printer.setTextSize(32);
                printer.printText("------------------------" + "\n");
                // Centers the closing message; alignment is still centered when this job finishes.
                printer.setAlignment(PrintCommands.ALIGN_CENTER);
                printer.setTextSize(26);
                printer.printText("谢谢惠顾，欢迎下次光临！" + "\n\n\n");
                // Feeds three more lines after the message's own trailing newlines, before print.
                printer.feedLines(3);
                // print is the last call of every job; no layout call follows it within a job.
                printer.print();

            }
        });
    }

    /**
     * Prints one order from an OrderBean and picks one of three layouts. order_type "3" with
     * order_from "MT" gets the platform layout, and order_type "3" from any other source gets the
     * second platform's layout. Every other order_type gets the shop's own delivery or dine-in
     * slip.
     */
    public void printOrder(final String current_time, final OrderBean order) {
        // Bold sans-serif face, built on the calling thread and captured by the job for emphasized
        // lines: the daily number, the delivery time, memo and invoice, and the customer block.
        Typeface tf2 = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

        PrintExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // equals is called directly on the order type, so a null type throws inside the
                // job before any output. Later equals checks on appointment time, is_invoice,
                // product_type and natures_name behave the same way on null.
                if (order.getOrder_type().equals("3")) {
                    //外卖单

                    if (order.getOrder_from().equals("MT")) {
                        //美团打印

                        printer.setTextSize(36);
                        printer.reset();
                        printer.printText("商家小票" + "\n");
                        printer.setTextSize(32);
                        printer.printText("------------------------" + "\n");
                        printer.setAlignment(PrintCommands.ALIGN_CENTER);
                        printer.setTextSize(45);


                        printer.setTypeface(tf2);
                        // Daily platform number framed by asterisks and followed by the platform
                        // display name from OrderLabelUtils; for example, third_day_number 12
                        // prints "**#12", then that name, then "**".
                        printer.printText("**#" + order.third_day_number + OrderLabelUtils.getTakeoutName(order.getOrder_from()) + "**" + "\n");
                        // Typeface returns to default right away, so only the number line is bold.
                        printer.setTypeface(Typeface.DEFAULT);

                        printer.setTextSize(25);
                        printer.printText(SharedPrefsUtils.getString(preferences, "SHOPNAME") + "\n\n");
                        printer.setAlignment(PrintCommands.ALIGN_LEFT);

                        // An appointment time of "0" or empty means deliver now, and any other
                        // value is treated as a scheduled time.
                        if (order.getAppointment_time().equals("0") || order.getAppointment_time().equals("")) {
                            printer.setTextSize(45);
                            printer.setTypeface(tf2);
                            printer.printText("立即送达" + "\n");
                        } else {

                            printer.setTypeface(Typeface.DEFAULT);
                            printer.setTextSize(22);
                            // "期望", the time and "送达" form one printed line: the time is bold at
                            // size 45 between two smaller words, and only the last piece ends with
                            // a newline.
                            printer.printText("期望");
                            printer.setTypeface(tf2);
                            printer.setTextSize(45);

                            // isToday picks the short form: a time today prints as 今日 plus
                            // formatTime, and any other day uses formatMonthDayTime, which
                            // includes the date.
                            if (DateUtils2.isToday(order.getAppointment_time())) {
                                printer.printText("今日" + DateUtils2.formatTime(order.getAppointment_time()));
                                printer.setTypeface(Typeface.DEFAULT);
                                printer.setTextSize(25);
                                printer.printText("送达\n");

                            } else {
                                printer.printText(DateUtils2.formatMonthDayTime(order.getAppointment_time()));

                                printer.setTypeface(Typeface.DEFAULT);
                                printer.setTextSize(25);
                                printer.printText("送达\n");
                            }
                        }

                        printer.setTextSize(32);
                        printer.setTypeface(Typeface.DEFAULT);
                        printer.printText("------------------------" + "\n");

                        printer.setTextSize(30);
                        // Labelled as trade time here; printOrderDetail prints the same field
                        // labelled as order time.
                        printer.printText("交易时间：" + DateUtils2.formatDateTime(order.create_time) + "\n");
                        printer.printText("外卖单号：" + order.getOut_order_no() + "\n");
                        printer.setTextSize(32);
                        printer.printText("------------------------" + "\n");
                        printer.setTextSize(45);
                        printer.setTypeface(tf2);

                        // Memo null or empty: only an invoice line may print, and the star rule
                        // follows only when it does. Memo present: the memo prints, then the
                        // invoice line if is_invoice is "1", and the star rule always follows.
                        if (order.getMemo() == null || order.getMemo().equals("")) {
                            //备注为空
                            if (order.getIs_invoice().equals("1")) {
                                //要发票
                                printer.printText("发票：" + order.getInvoice_title() + "（税号：" + order.getInvoice_taypayer_id() + "）" + "\n");
                                printer.setTypeface(Typeface.DEFAULT);
                                printer.setTextSize(36);
                                printer.printText("*********************" + "\n\n");
                            }

                        } else {
                            //备注不为空
                            printer.printText("备注：" + order.memo + "\n");
                            if (order.getIs_invoice().equals("1")) {
                                //要发票
                                printer.printText("发票：" + order.getInvoice_title() + "（税号：" + order.getInvoice_taypayer_id() + "）" + "\n");
                            }
                            printer.setTextSize(32);
                            printer.setTypeface(Typeface.DEFAULT);
                            printer.setTextSize(36);
                            printer.printText("*********************" + "\n\n");

                        }

                        // Face and size are reset for the item table whichever memo branch ran,
                        // because the branches leave different settings behind.
                        printer.setTypeface(Typeface.DEFAULT);
                        printer.setTextSize(30);
                        // info first holds the header labels and is then overwritten on every item
                        // row. info[2] holds the unit price string only until the line total
                        // replaces it.
                        String[] info = new String[3];
                        info[0] = "商品名称";
                        info[1] = "数量";
                        info[2] = "价格";
                        printer.printText(FormatUtils.padThreeColumns(info[0], info[1], info[2], 1) + "\n");


                        printer.setTextSize(32);
                        printer.printText("------------------------" + "\n");
                        printer.setTextSize(33);

                        // Rows are read from this list, while type, specification and natures_name
                        // are read again through order.getDetail() for the same index.
                        List<OrderBean.DetailBean> detail = order.getDetail();
                        for (int i = 0; i < detail.size(); i++) {
                            String countString;
                            String spec;


                            // Only product_type "2" rows carry a bracketed specification. For
                            // example, name "Tea", specification "Large" and natures_name "Iced"
                            // give "Tea(Large,Iced)", and an empty natures_name gives
                            // "Tea(Large)".
                            if (order.getDetail().get(i).getProduct_type().equals("2")) {

                                //当 product_type=2 时显示 后边加括号
                                //具体内容 如果natures_name不为空 那么显示为  （规格 ，属性）  如果为空 那么显示  （规格） 两种情况
                                if (order.getDetail().get(i).getNatures_name().equals("")) {
                                    spec = "(" + order.getDetail().get(i).getSpecification() + ")";
                                } else {
                                    spec = "(" + order.getDetail().get(i).getSpecification() + "," + order.getDetail().get(i).getNatures_name() + ")";
                                }
                                info[0] = detail.get(i).getProduct_name() + spec;

                                info[1] = detail.get(i).getNum();
                                // Quantity and unit price are strings parsed with Double.valueOf.
                                // A non-numeric value throws NumberFormatException and a null one
                                // NullPointerException, which ends the job with the receipt partly
                                // sent.
                                Double amount = Double.valueOf(info[1]);
                                info[2] = detail.get(i).getPrice();
                                Double danjia = Double.valueOf(info[2]);

                                // trimTrailingZeros shapes only the quantity shown; the
                                // multiplication uses the parsed value.
                                countString = FormatUtils.trimTrailingZeros(info[1]);
                                // Line total is quantity times unit price, before two-decimal
                                // formatting; quantity "2" and price "12.5" give 25.0.
                                info[2] = String.valueOf(FormatUtils.formatTwoDecimals(amount * danjia));

                                // The quantity column is prefixed with "*" on this layout, while
                                // the other layouts use "x".
                                printer.printText(FormatUtils.padThreeColumns(info[0], "*" + countString, info[2], 1) + "\n");

                            } else {

                                info[0] = detail.get(i).getProduct_name();

                                info[1] = detail.get(i).getNum();
                                Double amount = Double.valueOf(info[1]);
                                info[2] = detail.get(i).getPrice();
                                Double danjia = Double.valueOf(info[2]);

                                countString = FormatUtils.trimTrailingZeros(info[1]);
                                info[2] = String.valueOf(FormatUtils.formatTwoDecimals(amount * danjia));
                                printer.printText(FormatUtils.padThreeColumns(info[0], "*" + countString, info[2], 1) + "\n");
                            }
                        }


                        printer.setTextSize(24);
                        // Fee section: the packaging fee prints only when it is non-null and
                        // non-empty, and the delivery fee line always prints.
                        printer.printText("--------------其他-------------" + "\n");
                        printer.setTextSize(30);
                        if (order.getPack_amt() != null && !order.getPack_amt().equals("")) {
                            printer.printText(FormatUtils.padLine("餐盒费：", order.getPack_amt(), 1) + "\n");
                        }
                        printer.printText(FormatUtils.padLine("配送费：", order.getSendout_amt(), 1) + "\n");


                        printer.setTextSize(36);
                        printer.printText("*********************" + "\n");

                        //外卖平台优惠

                        if (order.getThird() != null) {
                            // Platform promotions print only when third-party data exists. Each
                            // entry gives a right-aligned label, mapped from its type by
                            // getPromotionName, followed by its remark in smaller text.
                            if (order.getThird().getActivitiesdBeen().size() > 0) {
                                for (int i = 0; i < order.getThird().getActivitiesdBeen().size(); i++) {
                                    printer.setAlignment(PrintCommands.ALIGN_RIGHT);
                                    printer.setTextSize(30);
                                    String remark = OrderLabelUtils.getPromotionName(order.getThird().getActivitiesdBeen().get(i).getType());
                                    printer.printText(remark + "\n");
                                    printer.setTextSize(25);
                                    String remark2 = order.getThird().getActivitiesdBeen().get(i).getRemark();
                                    printer.printText(remark2 + "\n");
                                }
                            }
                        }
                        // Left alignment for the payment method name, right for the total, then
                        // left again for the customer block.
                        printer.setTextSize(30);
                        printer.setAlignment(PrintCommands.ALIGN_LEFT);
                        printer.printText(OrderLabelUtils.getPaymentName(order.getPay_type()) + "\n");
                        printer.setAlignment(PrintCommands.ALIGN_RIGHT);
                        // The total is pay_amt as stored on the order; it is not summed from the
                        // item rows above.
                        printer.printText("总额：" + order.pay_amt + "\n");
                        printer.setAlignment(PrintCommands.ALIGN_LEFT);

                        printer.setTextSize(32);
                        printer.printText("------------------------" + "\n");
                        printer.setTextSize(22);

                        printer.setTextSize(36);
                        printer.setTypeface(tf2);
                        // Address, phone and name close the slip in bold at size 36; the name is
                        // followed by a separate blank-line print.
                        printer.printText(order.address + "\n");
                        printer.printText(order.mobile + "\n");
                        printer.printText(order.name);
                        printer.printText("\n\n");

                        printer.feedLines(3);
                        printer.print();

                    } else {
                        //饿了么外卖单
                        printer.reset();
                        // The header line is built from three printText calls at sizes 26, 45 and
                        // 26, so the daily number stands out between the stars. Only the last call
                        // ends the line.
                        printer.setTextSize(26);
                        printer.printText("********");
                        printer.setTextSize(45);
                        printer.printText("#" + order.third_day_number);
                        printer.setTextSize(26);
                        printer.printText("饿了么订单********" + "\n\n");
                        printer.setAlignment(PrintCommands.ALIGN_CENTER);
                        printer.setTextSize(25);
                        printer.setTypeface(Typeface.DEFAULT);
                        printer.printText(SharedPrefsUtils.getString(preferences, "SHOPNAME") + "\n\n");
                        printer.setTextSize(45);
                        // pay_type "EleMe" prints as paid online; any other value prints as cash
                        // on delivery.
                        if (order.getPay_type().equals("EleMe")) {
                            printer.printText("--已在线支付--" + "\n");
                        } else {
                            printer.printText("--货到付款--" + "\n");
                        }

                        printer.setAlignment(PrintCommands.ALIGN_LEFT);
                        // A scheduled time line prints only when appointment_time is non-null and
                        // non-empty. This layout has no immediate-delivery line.
                        if (order.appointment_time != null && !order.appointment_time.equals("")) {
                            printer.printText("请于" + DateUtils2.formatMonthDayTime(order.appointment_time) + "送达" + "\n");
                        }
                        printer.setTypeface(Typeface.DEFAULT);
                        printer.setTextSize(24);
                        printer.printText("--------------------------------" + "\n\n");

                        printer.setTextSize(22);
                        // Order time uses the month-day form here, not the full date-time used by
                        // the other layouts.
                        printer.printText("下单时间：" + DateUtils2.formatMonthDayTime(order.create_time) + "\n");
                        printer.setTextSize(45);
                        // Memo and invoice lines print at size 45 with the default face. Unlike
                        // the MT layout, no star rule follows either branch.
                        if (order.getMemo() == null || order.getMemo().equals("")) {
                            //备注为空
                            if (order.getIs_invoice().equals("1")) {
                                //要发票
                                printer.printText("发票：" + order.getInvoice_title() + "（税号：" + order.getInvoice_taypayer_id() + "）" + "\n");
                            }

                        } else {
                            //备注不为空
                            printer.printText("备注：" + order.memo + "\n");
                            if (order.getIs_invoice().equals("1")) {
                                //要发票
                                printer.printText("发票：" + order.getInvoice_title() + "（税号：" + order.getInvoice_taypayer_id() + "）" + "\n");
                            }

                        }

                        printer.setTextSize(24);
                        printer.printText("--------------------------------" + "\n");

                        printer.setTypeface(Typeface.DEFAULT);
                        printer.setTextSize(33);
                        // info only receives item values here; this layout prints no column header
                        // row.
                        String[] info = new String[3];

                        List<OrderBean.DetailBean> detail = order.getDetail();

                        String countString;
                        printer.setTextSize(33);
                        for (int i = 0; i < detail.size(); i++) {
                            String spec;

                            if (order.getDetail().get(i).getProduct_type().equals("2")) {

                                //当 product_type=2 时显示 后边加括号
                                //具体内容 如果natures_name不为空 那么显示为  （规格 ，属性）  如果为空 那么显示  （规格）
                                //两种情况
                                if (order.getDetail().get(i).getNatures_name().equals("")) {
                                    spec = "(" + order.getDetail().get(i).getSpecification() + ")";
                                } else {
                                    spec = "(" + order.getDetail().get(i).getSpecification() + "," + order.getDetail().get(i).getNatures_name() + ")";
                                }
                                info[0] = detail.get(i).getProduct_name() + spec;

                                info[1] = detail.get(i).getNum();
                                Double amount = Double.valueOf(info[1]);
                                info[2] = detail.get(i).getPrice();
                                Double danjia = Double.valueOf(info[2]);
                                // The total is computed from the untrimmed strings; trimming
                                // afterwards changes only the displayed quantity.
                                info[2] = String.valueOf(FormatUtils.formatTwoDecimals(amount * danjia));
                                countString = FormatUtils.trimTrailingZeros(info[1]);
                                // Quantity is prefixed with "x" in this layout.
                                printer.printText(FormatUtils.padThreeColumns(info[0], "x" + countString, info[2], 1)+ "\n");

                            } else {
                                info[0] = detail.get(i).getProduct_name();

                                info[1] = detail.get(i).getNum();
                                Double amount = Double.valueOf(info[1]);
                                info[2] = detail.get(i).getPrice();
                                Double danjia = Double.valueOf(info[2]);

                                info[2] = String.valueOf(FormatUtils.formatTwoDecimals(amount * danjia));
                                countString = FormatUtils.trimTrailingZeros(info[1]);
                                printer.printText(FormatUtils.padThreeColumns(info[0], "x" + countString, info[2], 1)+ "\n");

                            }
                        }


                        printer.setTextSize(24);
                        // Packaging fee and delivery fee are each closed by a dashed rule at size
                        // 24.
                        printer.printText("-----------其他费用-------------" + "\n");
                        printer.setTextSize(30);
                        if (order.getPack_amt() != null && !order.getPack_amt().equals("")) {
                            printer.printText(FormatUtils.padLine("餐盒费：", order.getPack_amt(), 1) + "\n");
                        }
                        printer.setTextSize(24);
                        printer.printText("--------------------------------" + "\n");
                        printer.setTextSize(30);
                        printer.printText(FormatUtils.padLine("配送费：", order.getSendout_amt(), 1) + "\n");
                        printer.setTextSize(24);
                        printer.printText("--------------------------------" + "\n");


                        //外卖平台优惠

                        if (order.getThird() != null) {
                            // Promotions for this source come from getOrderActivitiesdBeen and
                            // print each entry's name and amount as stored, with no label lookup.
                            if (order.getThird().getOrderActivitiesdBeen().size() > 0) {
                                for (int i = 0; i < order.getThird().getOrderActivitiesdBeen().size(); i++) {
                                    printer.setAlignment(PrintCommands.ALIGN_RIGHT);
                                    printer.setTextSize(30);
                                    String remark = order.getThird().getOrderActivitiesdBeen().get(i).getName();
                                    printer.printText(remark + "\n");
                                    printer.setTextSize(25);
                                    String remark2 = order.getThird().getOrderActivitiesdBeen().get(i).getAmount();
                                    printer.printText(remark2 + "\n");
                                }
                            }
                        }
                        printer.setAlignment(PrintCommands.ALIGN_LEFT);
                        printer.setTextSize(30);
                        printer.printText(OrderLabelUtils.getPaymentName(order.getPay_type()) + "\n");
                        printer.setAlignment(PrintCommands.ALIGN_RIGHT);
                        printer.printText("总额：" + order.pay_amt + "\n");
                        printer.setAlignment(PrintCommands.ALIGN_LEFT);

                        printer.setTextSize(24);
                        printer.printText("--------------------------------" + "\n");
                        printer.setTextSize(45);
                        printer.printText(order.address + "\n");
                        printer.printText(order.mobile + "\n");
                        printer.printText(order.name + "\n");

                        printer.setTextSize(24);
                        // The platform order number prints near the end. The closing banner then
                        // repeats the daily number with 完 to mark the end of the slip.
                        printer.printText("订单号：" + order.getOut_order_no() + "\n\n");

                        printer.setTextSize(26);
                        printer.printText("***********");
                        printer.setTextSize(45);
                        printer.printText("#" + order.third_day_number + "完");
                        printer.setTextSize(26);
                        printer.printText("***********" + "\n");
                        printer.printText("\n\n");
                        printer.feedLines(3);
                        printer.print();

                    }
                } else {
                    //堂食，外卖订单
                    printer.setTextSize(32);
                    printer.reset();
                    printer.setAlignment(PrintCommands.ALIGN_CENTER);
                    // order_type "1" gets an "A" prefix and the delivery label; any other type,
                    // "2" included, gets "#" and the dine-in label. For example, day number 7
                    // gives "--------A7外卖订单-------".
                    if (order.order_type.equals("1")) {
                        printer.setTextSize(26);
                        printer.printText("--------A");
                        printer.setTextSize(45);
                        printer.printText(order.getDay_number());
                        printer.setTextSize(32);
                        printer.printText("外卖订单");
                        printer.setTextSize(26);
                        printer.printText("-------" + "\n\n");

                    } else {
                        printer.setTextSize(26);
                        printer.printText("--------#");
                        printer.setTextSize(45);
                        printer.printText(order.getDay_number());
                        printer.setTextSize(32);
                        printer.printText("堂食订单");
                        printer.setTextSize(26);
                        printer.printText("-------" + "\n\n");

                    }
                    // Shop name prints centered at size 26, the size left by the last header call.
                    String auth = SharedPrefsUtils.getString(preferences, "SHOPNAME");
                    printer.printText(auth + "\n");
                    printer.setTextSize(24);
                    printer.printText("欢迎光临" + "\n");
                    printer.setAlignment(PrintCommands.ALIGN_LEFT);

                    printer.setTextSize(32);
                    // Only types "1" and "2" print a delivery-time or table line with the memo;
                    // any other type goes straight to the order number block.
                    if (order.order_type.equals("1")) {
                        if (order.appointment_time != null && !order.appointment_time.equals("")) {
                            printer.printText("请于" + DateUtils2.formatMonthDayTime(order.appointment_time) + "送达" + "\n");
                        } else {

                            printer.printText("期望送达时间：立即配送" + "\n");
                        }
                        printer.setTextSize(32);
                        // A null memo prints as an empty note.
                        printer.printText("订单备注：" + (order.memo == null ? "" : order.memo) + "\n");
                    } else if (order.order_type.equals("2")) {

                        // A non-empty table_number prints the table name, and an empty one prints
                        // the day number as a pickup number. A null table_number throws here.
                        if (!order.table_number.equals("")) {

                            printer.printText("订单桌号：" + order.getTable_name() + "\n");
                            printer.printText("订单备注：" + (order.memo == null ? "" : order.memo) + "\n");
                        } else {
                            printer.printText("取餐单号：" + order.day_number + "\n");
                            printer.printText("订单备注：" + (order.memo == null ? "" : order.memo) + "\n");

                        }
                    }
                    printer.setTextSize(32);
                    printer.printText("------------------------" + "\n");
                    printer.setTextSize(24);
                    printer.printText("订单编号：" + order.order_no + "\n");
                    printer.printText("下单时间：" + DateUtils2.formatDateTime(order.create_time) + "\n");
                    // The cashier is the USERNAME preference, followed by a blank line before the
                    // item header.
                    printer.printText("收 银 员：" + SharedPrefsUtils.getString(preferences, "USERNAME") + "\n\n");

                    printer.setTextSize(30);

                    String[] info = new String[3];

                    int[] weights = {10, 8, 8};
                    int[] aligns = {1, 4, 4};
                    int[] maxLens = {1, 15, 15};
                    // The header labels go through the same padThreeColumns call as the item rows,
                    // so the columns line up.
                    info[0] = "商品名称";
                    info[1] = "数量";
                    info[2] = "金额";
                    String countString;
                    printer.setTextSize(30);
                    printer.printText(FormatUtils.padThreeColumns(info[0], info[1], info[2], 1) + "\n");
                    printer.setTextSize(32);
                    printer.printText("------------------------" + "\n");
                    List<OrderBean.DetailBean> detail = order.getDetail();

                    printer.setTextSize(30);
                    for (int i = 0; i < detail.size(); i++) {
                        String spec;

                        if (order.getDetail().get(i).getProduct_type().equals("2")) {

                            //当 product_type=2 时显示 后边加括号
                            //具体内容 如果natures_name不为空 那么显示为  （规格 ，属性）  如果为空 那么显示  （规格） 两种情况
                            if (order.getDetail().get(i).getNatures_name().equals("")) {
                                spec = "(" + order.getDetail().get(i).getSpecification() + ")";
                            } else {
                                spec = "(" + order.getDetail().get(i).getSpecification() + "," + order.getDetail().get(i).getNatures_name() + ")";
                            }
                            info[0] = detail.get(i).getProduct_name() + spec;

                            info[1] = detail.get(i).getNum();
                            Double amount = Double.valueOf(info[1]);
                            info[2] = detail.get(i).getPrice();
                            Double danjia = Double.valueOf(info[2]);

                            info[2] = String.valueOf(FormatUtils.formatTwoDecimals(amount * danjia));
                            // The price column gets a ￥ prefix in this layout; quantity "3" at
                            // unit price "4" gives "x" plus the trimmed quantity, and "￥" plus the
                            // formatted 12.0.
                            printer.printText(FormatUtils.padThreeColumns(info[0], "x" + FormatUtils.trimTrailingZeros(info[1]),"￥"+ info[2], 1) + "\n");

                        } else {

                            info[0] = detail.get(i).getProduct_name();

                            info[1] = detail.get(i).getNum();
                            Double amount = Double.valueOf(info[1]);
                            info[2] = detail.get(i).getPrice();
                            Double danjia = Double.valueOf(info[2]);

                            info[2] = String.valueOf(FormatUtils.formatTwoDecimals(amount * danjia));
                            countString = FormatUtils.trimTrailingZeros(info[1]);
                            printer.printText(FormatUtils.padThreeColumns(info[0], "x" + countString,"￥"+ info[2], 1) + "\n");


                        }
                    }


                    printer.setTextSize(32);
                    printer.printText("------------------------" + "\n");
                    printer.setTextSize(30);
                    // Delivery ("1") prints the delivery fee and the total on one line, and
                    // dine-in ("2") prints the total alone; other types print no total line.
                    if (order.order_type.equals("1")) {
                        printer.printText("配送费：" + order.getSendout_amt() + "  合计：" + order.pay_amt + "\n");

                    }
                    if (order.order_type.equals("2")) {
                        printer.printText("合计：" + order.pay_amt + "\n");
                    }
                    // The payment method prints only when pay_status is "1"; any other status
                    // leaves it out.
                    if (order.getPay_status().equals("1"))
                        printer.printText("支付方式：" + OrderLabelUtils.getPaymentName(order.getPay_type()) + "\n");

                    printer.setTextSize(32);
                    printer.printText("------------------------" + "\n");
                    printer.setTextSize(30);


                    // Only delivery orders print the customer block and its rule; dine-in goes
                    // straight to the footer.
                    if (order.order_type.equals("1")) {
                        printer.printText("姓名：" + order.name + "\n");
                        printer.printText("地址：" + order.address + "\n");
                        printer.printText("联系电话：" + order.mobile + "\n");
                        printer.setTextSize(32);
                        printer.printText("------------------------" + "\n");
                        printer.setTextSize(24);

                    }

                    // The footer prints at size 30 for dine-in and at 24 for delivery, because the
                    // customer block changes the size before it.
                    printer.setAlignment(PrintCommands.ALIGN_CENTER);
                    printer.printText("谢谢惠顾，欢迎下次光临" + "\n\n");
                    printer.setTextSize(26);
                    printer.printText("-----------#");
                    printer.setTextSize(45);
                    // The closing banner repeats getDay_number between dashes and 完, matching the
                    // number in the header.
                    printer.printText(order.getDay_number());
                    printer.setTextSize(32);
                    printer.printText("完");
                    printer.setTextSize(26);
                    printer.printText("-----------" + "\n\n");
                    printer.feedLines(3);
                    printer.print();

                }

            }
        });
    }


    /**
     * Builds the same three layouts as printOrder, but from an OrderDetailBean whose items are
     * OrderDetailList. Some values are read through public fields instead of getters. Small
     * differences remain: no "#" in the MT header, an order-time label, no size before "期望", and
     * extra blank lines after invoices and the closing banner.
     */
    public void printOrderDetail(final String current_time, final OrderDetailBean orderDetail) {
        Typeface tf2 = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        // Final copy so the anonymous Runnable can capture the order.
        final OrderDetailBean order = orderDetail;

        PrintExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The order type is read from the public field; a null value throws inside the job
                // before any output.
                if (order.order_type.equals("3")) {
                    //外卖单

                    if (order.getOrder_from().equals("MT")) {
                        //美团打印
                        printer.setTextSize(36);
                        printer.reset();
                        printer.printText("商家小票" + "\n");
                        printer.setTextSize(32);
                        printer.printText("------------------------" + "\n");
                        printer.setAlignment(PrintCommands.ALIGN_CENTER);
                        printer.setTextSize(45);

                        printer.setTypeface(tf2);
                        // Unlike printOrder, the daily number is framed by "**" with no "#".
                        printer.printText("**" + order.third_day_number + OrderLabelUtils.getTakeoutName(order.getOrder_from()) + "**" + "\n");
                        printer.setTextSize(25);
                        printer.setTypeface(Typeface.DEFAULT);

                        printer.printText(SharedPrefsUtils.getString(preferences, "SHOPNAME") + "\n\n");
                        printer.setAlignment(PrintCommands.ALIGN_LEFT);


                        // The field is read for the check and the getter for formatting; "0" or
                        // empty means immediate delivery.
                        if (order.appointment_time.equals("0") || order.appointment_time.equals("")) {
                            printer.setTextSize(45);
                            printer.setTypeface(tf2);
                            printer.printText("立即送达" + "\n");
                        } else {

                            printer.setTypeface(Typeface.DEFAULT);
                            // "期望" prints at size 25, the size left from the shop name line,
                            // because no size is set before it here.
                            printer.printText("期望");
                            printer.setTypeface(tf2);
                            printer.setTextSize(45);

                            if (DateUtils2.isToday(order.getAppointment_time())) {
                                printer.printText("今日" + DateUtils2.formatTime(order.getAppointment_time()));
                                printer.setTypeface(Typeface.DEFAULT);
                                printer.setTextSize(25);
                                printer.printText("送达\n");

                            } else {
                                printer.printText(DateUtils2.formatMonthDayTime(order.getAppointment_time()));

                                printer.setTypeface(Typeface.DEFAULT);
                                printer.setTextSize(25);
                                printer.printText("送达\n");
                            }
                        }

                        printer.setTypeface(Typeface.DEFAULT);


                        printer.setTextSize(32);
                        printer.printText("------------------------" + "\n");
                        printer.setTextSize(30);
                        // Same creation time as printOrder's MT slip, labelled here as order time.
                        printer.printText("下单时间：" + DateUtils2.formatDateTime(order.create_time) + "\n");
                        printer.printText("外卖单号：" + order.getOut_order_no() + "\n");


                        printer.setTextSize(32);
                        printer.printText("------------------------" + "\n");
                        printer.setTextSize(45);
                        printer.setTypeface(tf2);

                        // Same rules as printOrder's MT slip: the star rule follows the invoice
                        // line only when the memo is empty, and always follows when a memo is
                        // present.
                        if (order.getMemo() == null || order.getMemo().equals("")) {
                            //备注为空
                            if (order.getIs_invoice().equals("1")) {
                                //要发票
                                printer.printText("发票：" + order.getInvoice_title() + "（税号：" + order.getInvoice_taypayer_id() + "）" + "\n");
                                printer.setTypeface(Typeface.DEFAULT);
                                printer.setTextSize(36);
                                printer.printText("*********************" + "\n\n");
                            }

                        } else {
                            //备注不为空
                            printer.printText("备注：" + order.memo + "\n");
                            if (order.getIs_invoice().equals("1")) {
                                //要发票
                                printer.printText("发票：" + order.getInvoice_title() + "（税号：" + order.getInvoice_taypayer_id() + "）" + "\n");
                            }
                            printer.setTypeface(Typeface.DEFAULT);
                            printer.setTextSize(36);
                            printer.printText("*********************" + "\n\n");

                        }
                        printer.setTypeface(Typeface.DEFAULT);
                        printer.setTextSize(30);
                        String[] info = new String[3];
                        // Rows are read through the public detail field, while type and
                        // specification inside the loop go through getDetail.
                        List<OrderDetailList> detail = order.detail;
                        String countString;
                        // The header labels are passed straight to padThreeColumns instead of
                        // through info.
                        printer.printText(FormatUtils.padThreeColumns("商品名称", "数量", "价格", 1) + "\n");

                        printer.setTextSize(32);
                        printer.printText("------------------------" + "\n");
                        printer.setTextSize(33);

                        for (int i = 0; i < detail.size(); i++) {
                            String spec;

                            if (order.getDetail().get(i).getProduct_type().equals("2")) {

                                //当 product_type=2 时显示 后边加括号
                                //具体内容 如果natures_name不为空 那么显示为  （规格 ，属性）  如果为空 那么显示  （规格） 两种情况
                                if (order.getDetail().get(i).natures_name.equals("")) {
                                    spec = "(" + order.getDetail().get(i).specification + ")";
                                } else {
                                    spec = "(" + order.getDetail().get(i).specification + "," + order.getDetail().get(i).natures_name + ")";
                                }
                                info[0] = detail.get(i).getProduct_name() + spec;

                                info[1] = detail.get(i).getNum();
                                // Parsing and multiplication match printOrder: quantity "1.5" at
                                // price "8" gives 12.0 before formatting, and an unparsable value
                                // ends the job.
                                Double amount = Double.valueOf(info[1]);
                                info[2] = detail.get(i).getPrice();
                                Double danjia = Double.valueOf(info[2]);

                                info[2] = String.valueOf(FormatUtils.formatTwoDecimals(amount * danjia));


                                printer.printText(FormatUtils.padThreeColumns(info[0], "*" + FormatUtils.trimTrailingZeros(info[1]), info[2], 1) + "\n");


                            } else {

                                info[0] = detail.get(i).getProduct_name();

                                info[1] = detail.get(i).getNum();
                                Double amount = Double.valueOf(info[1]);
                                info[2] = detail.get(i).getPrice();
                                Double danjia = Double.valueOf(info[2]);

                                info[2] = String.valueOf(FormatUtils.formatTwoDecimals(amount * danjia));

                                printer.printText(FormatUtils.padThreeColumns(info[0], "*" + FormatUtils.trimTrailingZeros(info[1]), info[2], 1) + "\n");


                            }
                        }

                        printer.setTextSize(24);
                        printer.printText("--------------其他-------------" + "\n");
                        printer.setTextSize(30);
                        if (order.getPack_amt() != null && !order.getPack_amt().equals("")) {
                            printer.printText(FormatUtils.padLine("餐盒费：", order.getPack_amt(), 1) + "\n");

                        }

                        printer.printText(FormatUtils.padLine("配送费：", order.getSendout_amt(), 1) + "\n");


                        printer.setTextSize(36);
                        printer.printText("*********************" + "\n");


                        if (order.getThird() != null) {
                            if (order.getThird().getActivitiesdBeen().size() > 0) {
                                // Right alignment is set once before the loop instead of per
                                // entry; left alignment is restored after the promotions.
                                printer.setAlignment(PrintCommands.ALIGN_RIGHT);
                                for (int i = 0; i < order.getThird().getActivitiesdBeen().size(); i++) {
                                    printer.setTextSize(30);
                                    String remark = OrderLabelUtils.getPromotionName(order.getThird().getActivitiesdBeen().get(i).getType());
                                    printer.printText(remark + "\n");
                                    printer.setTextSize(25);
                                    String remark2 = order.getThird().getActivitiesdBeen().get(i).getRemark();
                                    printer.printText(remark2 + "\n");
                                }
                            }
                        }


                        printer.setTextSize(30);
                        printer.setAlignment(PrintCommands.ALIGN_LEFT);


                        // Payment name comes from OrderLabelUtils, and the total is the stored
                        // pay_amt, right-aligned.
                        printer.printText(OrderLabelUtils.getPaymentName(order.getPay_type()) + "\n");
                        printer.setAlignment(PrintCommands.ALIGN_RIGHT);
                        printer.printText("总额：" + order.pay_amt + "\n");
                        printer.setAlignment(PrintCommands.ALIGN_LEFT);

                        printer.setTextSize(32);
                        printer.printText("------------------------" + "\n");
                        printer.setTextSize(25);

                        printer.setTextSize(36);
                        printer.setTypeface(tf2);
                        // Customer block in bold at size 36, as in printOrder; the name is
                        // followed by a separate blank-line print.
                        printer.printText(order.address + "\n");
                        printer.printText(order.mobile + "\n");
                        printer.printText(order.name);
                        printer.printText("\n\n");

                        printer.feedLines(3);
                        printer.print();
                    } else {
                        // Layout for takeout orders from any source other than "MT"; its sections
                        // follow the same order as in printOrder.
                        printer.reset();
                        printer.setTextSize(26);
                        printer.printText("********");
                        printer.setTextSize(45);
                        printer.printText("#" + order.third_day_number);
                        printer.setTextSize(26);
                        printer.printText("饿了么订单********" + "\n\n");
                        printer.setAlignment(PrintCommands.ALIGN_CENTER);
                        printer.setTextSize(25);
                        printer.setTypeface(Typeface.DEFAULT);

                        printer.printText(SharedPrefsUtils.getString(preferences, "SHOPNAME") + "\n\n");
                        printer.setTextSize(45);
                        // pay_type "EleMe" prints as paid online; anything else prints as cash on
                        // delivery.
                        if (order.getPay_type().equals("EleMe"))
                            printer.printText("--已在线支付--" + "\n");
                        else
                            printer.printText("--货到付款--" + "\n");

                        printer.setAlignment(PrintCommands.ALIGN_LEFT);
                        if (order.appointment_time != null && !order.appointment_time.equals("")) {
                            printer.printText("请于" + DateUtils2.formatMonthDayTime(order.appointment_time) + "送达" + "\n");
                        }
                        printer.setTypeface(Typeface.DEFAULT);
                        printer.setTextSize(24);
                        printer.printText("--------------------------------" + "\n\n");


                        printer.setTextSize(22);
                        // Order time in month-day form, as in printOrder's version of this layout.
                        printer.printText("下单时间：" + DateUtils2.formatMonthDayTime(order.create_time) + "\n");
                        printer.setTextSize(45);

                        // Same memo and invoice branching as printOrder, except that invoice lines
                        // here end with a blank line.
                        if (order.getMemo() == null || order.getMemo().equals("")) {
                            //备注为空
                            if (order.getIs_invoice().equals("1")) {
                                //要发票
                                printer.printText("发票：" + order.getInvoice_title() + "（税号：" + order.getInvoice_taypayer_id() + "）" + "\n\n");
                            }

                        } else {
                            //备注不为空
                            printer.printText("备注：" + order.memo + "\n");
                            if (order.getIs_invoice().equals("1")) {
                                //要发票
                                printer.printText("发票：" + order.getInvoice_title() + "（税号：" + order.getInvoice_taypayer_id() + "）" + "\n\n");
                            }

                        }
                        printer.setTextSize(24);
                        printer.printText("--------------------------------" + "\n");


                        printer.setTypeface(Typeface.DEFAULT);
                        printer.setTextSize(33);
                        String[] info = new String[3];
                        // Rows are read from the detail field and printed with an "x" quantity
                        // prefix, with no header row.
                        List<OrderDetailList> detail = order.detail;
                        String countString;
                        printer.setTextSize(33);


                        for (int i = 0; i < detail.size(); i++) {
                            String spec;

                            if (order.getDetail().get(i).getProduct_type().equals("2")) {

                                //当 product_type=2 时显示 后边加括号
                                //具体内容 如果natures_name不为空 那么显示为  （规格 ，属性）  如果为空 那么显示  （规格）
                                // 两种情况
                                if (order.getDetail().get(i).natures_name.equals("")) {
                                    spec = "(" + order.getDetail().get(i).specification + ")";
                                } else {
                                    spec = "(" + order.getDetail().get(i).specification + "," + order.getDetail().get(i).natures_name + ")";
                                }
                                info[0] = detail.get(i).getProduct_name() + spec;

                                info[1] = detail.get(i).getNum();
                                // Quantity times unit price gives the line total; for example "2"
                                // × "3.5" = 7.0 before formatting.
                                Double amount = Double.valueOf(info[1]);
                                info[2] = detail.get(i).getPrice();
                                Double danjia = Double.valueOf(info[2]);

                                info[2] = String.valueOf(FormatUtils.formatTwoDecimals(amount * danjia));
                                countString = FormatUtils.trimTrailingZeros(info[1]);

                                printer.printText(FormatUtils.padThreeColumns(info[0], "x" +countString, info[2], 1) + "\n");

                            } else {
                                info[0] = detail.get(i).getProduct_name();

                                info[1] = detail.get(i).getNum();
                                Double amount = Double.valueOf(info[1]);
                                info[2] = detail.get(i).getPrice();
                                Double danjia = Double.valueOf(info[2]);

                                info[2] = String.valueOf(FormatUtils.formatTwoDecimals(amount * danjia));
                                countString = FormatUtils.trimTrailingZeros(info[1]);
                                printer.printText(FormatUtils.padThreeColumns(info[0], "x" + countString, info[2], 1) + "\n");

                            }
                        }

                        printer.setTextSize(24);
                        printer.printText("-----------其他费用-------------" + "\n");
                        printer.setTextSize(30);
                        if (order.getPack_amt() != null && !order.getPack_amt().equals("")) {
                            printer.printText(FormatUtils.padLine("餐盒费：", order.getPack_amt(), 1) + "\n");
                        }
                        printer.setTextSize(24);
                        printer.printText("--------------------------------" + "\n");
                        printer.setTextSize(30);
                        printer.printText(FormatUtils.padLine("配送费：", order.getSendout_amt(), 1) + "\n");
                        printer.setTextSize(24);
                        printer.printText("--------------------------------" + "\n");

                        // Promotion entries print name and amount as stored, each right-aligned;
                        // alignment returns to left afterwards.
                        if (order.getThird() != null) {
                            if (order.getThird().getOrderActivitiesdBeen().size() > 0) {
                                for (int i = 0; i < order.getThird().getOrderActivitiesdBeen().size(); i++) {
                                    printer.setAlignment(PrintCommands.ALIGN_RIGHT);
                                    printer.setTextSize(30);
                                    String remark = order.getThird().getOrderActivitiesdBeen().get(i).getName();
                                    printer.printText(remark + "\n");
                                    printer.setTextSize(25);
                                    String remark2 = order.getThird().getOrderActivitiesdBeen().get(i).getAmount();
                                    printer.printText(remark2 + "\n");
                                }
                            }
                        }

                        printer.setAlignment(PrintCommands.ALIGN_LEFT);
                        printer.setTextSize(30);
                        printer.printText(OrderLabelUtils.getPaymentName(order.getPay_type()) + "\n");
                        printer.setAlignment(PrintCommands.ALIGN_RIGHT);
                        printer.printText("总额：" + order.pay_amt + "\n");
                        printer.setAlignment(PrintCommands.ALIGN_LEFT);

                        printer.setTextSize(24);
                        printer.printText("--------------------------------" + "\n");
                        printer.setTextSize(45);
                        printer.printText(order.address + "\n");
                        printer.printText(order.mobile + "\n");
                        printer.printText(order.name + "\n");

                        printer.setTextSize(24);
                        // Order number, then a closing banner with the daily number and 完. The
                        // banner here ends with a blank line, plus two more newlines before the
                        // feed.
                        printer.printText("订单号：" + order.getOut_order_no() + "\n\n");

                        printer.setTextSize(26);
                        printer.printText("***********");
                        printer.setTextSize(45);
                        printer.printText("#" + order.third_day_number + "完");
                        printer.setTextSize(26);
                        printer.printText("***********" + "\n\n");
                        printer.printText("\n\n");
                        printer.feedLines(3);
                        printer.print();


                    }
                } else {
                    //堂食，外卖订单
                    printer.setTextSize(32);
                    printer.reset();
                    printer.setAlignment(PrintCommands.ALIGN_CENTER);
                    // Type "1" gets the "A" delivery header; every other type gets the "#" dine-in
                    // header.
                    if (order.order_type.equals("1")) {
                        printer.setTextSize(26);
                        printer.printText("--------A");
                        printer.setTextSize(45);
                        printer.printText(order.getDay_number());
                        printer.setTextSize(32);
                        printer.printText("外卖订单");
                        printer.setTextSize(26);
                        printer.printText("-------" + "\n\n");

                    } else {
                        printer.setTextSize(26);
                        printer.printText("--------#");
                        printer.setTextSize(45);
                        printer.printText(order.getDay_number());
                        printer.setTextSize(32);
                        printer.printText("堂食订单");
                        printer.setTextSize(26);
                        printer.printText("-------" + "\n\n");

                    }
                    // Shop name prints centered at the size left by the header, 26.
                    String auth = SharedPrefsUtils.getString(preferences, "SHOPNAME");


                    printer.printText(auth + "\n");
                    printer.setTextSize(24);
                    printer.printText("欢迎光临" + "\n");
                    printer.setAlignment(PrintCommands.ALIGN_LEFT);
                    printer.setTextSize(32);
                    // Only types "1" and "2" print the time or table line and the memo.
                    if (order.order_type.equals("1")) {
                        if (order.appointment_time != null && !order.appointment_time.equals("")) {
                            printer.printText("请于" + DateUtils2.formatMonthDayTime(order.appointment_time) + "送达" + "\n");
                        } else {

                            printer.printText("期望送达时间：立即配送" + "\n");
                        }
                        printer.printText("订单备注：" + (order.memo == null ? "" : order.memo) + "\n");
                    } else if (order.order_type.equals("2")) {

                        // A non-empty table_number prints the table_name field; otherwise the day
                        // number prints as a pickup number.
                        if (!order.table_number.equals("")) {
                            printer.printText("订单桌号：" + order.table_name + "\n");
                            printer.printText("订单备注：" + (order.memo == null ? "" : order.memo) + "\n");
                        } else {
                            printer.printText("取餐单号：" + order.day_number + "\n");
                            printer.printText("订单备注：" + (order.memo == null ? "" : order.memo) + "\n");

                        }
                    }
                    printer.setTextSize(32);
                    printer.printText("------------------------" + "\n");
                    printer.setTextSize(24);
                    printer.printText("订单编号：" + order.order_no + "\n");
                    printer.printText("下单时间：" + DateUtils2.formatDateTime(order.create_time) + "\n");
                    printer.printText("收 银 员：" + SharedPrefsUtils.getString(preferences, "USERNAME") + "\n\n");
                    printer.setTextSize(24);

                    String[] info = new String[3];

                    int[] weights = {10, 8, 8};
                    int[] aligns = {1, 4, 4};
                    int[] maxLens = {1, 15, 15};
                    info[0] = "商品名称";
                    info[1] = "数量";
                    info[2] = "金额";

                    String countString;
                    // The item header prints at size 30, which replaces the 24 set just above.
                    printer.setTextSize(30);
                    printer.printText(FormatUtils.padThreeColumns(info[0], info[1], info[2], 1) + "\n");
                    printer.setTextSize(32);
                    printer.printText("------------------------" + "\n");
                    // Rows here come from getDetail instead of the detail field.
                    List<OrderDetailList> detail = order.getDetail();

                    printer.setTextSize(30);

                    for (int i = 0; i < detail.size(); i++) {
                        String spec;

                        if (order.getDetail().get(i).getProduct_type().equals("2")) {

                            //当 product_type=2 时显示 后边加括号
                            //具体内容 如果natures_name不为空 那么显示为  （规格 ，属性）  如果为空 那么显示  （规格）
                            if (order.getDetail().get(i).natures_name.equals("")) {
                                spec = "(" + order.getDetail().get(i).specification + ")";
                            } else {
                                spec = "(" + order.getDetail().get(i).specification + "," + order.getDetail().get(i).natures_name + ")";
                            }
                            info[0] = detail.get(i).getProduct_name() + spec;

                            info[1] = detail.get(i).getNum();
                            Double amount = Double.valueOf(info[1]);
                            info[2] = detail.get(i).getPrice();
                            Double danjia = Double.valueOf(info[2]);

                            info[2] = String.valueOf(FormatUtils.formatTwoDecimals(amount * danjia));
                            countString = FormatUtils.trimTrailingZeros(info[1]);
                            // ￥ prefix on the line total and "x" on the trimmed quantity, as in
                            // printOrder's own-order layout.
                            printer.printText(FormatUtils.padThreeColumns(info[0], "x" + countString, "￥"+info[2], 1 ) + "\n");


                        } else {
                            info[0] = detail.get(i).getProduct_name();

                            info[1] = detail.get(i).getNum();
                            Double amount = Double.valueOf(info[1]);
                            info[2] = detail.get(i).getPrice();
                            Double danjia = Double.valueOf(info[2]);

                            info[2] = String.valueOf(FormatUtils.formatTwoDecimals(amount * danjia));
                            countString = FormatUtils.trimTrailingZeros(info[1]);
                            printer.printText(FormatUtils.padThreeColumns(info[0], "x" + countString, "￥"+info[2], 1 ) + "\n");
                        }
                    }


                    printer.setTextSize(32);
                    printer.printText("------------------------" + "\n");
                    printer.setTextSize(30);
                    // Delivery shows the fee and the total together, dine-in the total alone, and
                    // any other type neither.
                    if (order.order_type.equals("1")) {
                        printer.printText("配送费：" + order.getSendout_amt() + "  合计：" + order.pay_amt + "\n");

                    }
                    if (order.order_type.equals("2")) {
                        printer.printText("合计：" + order.pay_amt + "\n");


                    }
                    // The payment method line appears only when pay_status is "1".
                    if (order.getPay_status().equals("1"))
                        printer.printText("支付方式：" + OrderLabelUtils.getPaymentName(order.getPay_type()) + "\n");

                    printer.setTextSize(32);
                    printer.printText("------------------------" + "\n");
                    printer.setTextSize(30);

                    // Customer block only for delivery orders, closed by its own rule.
                    if (order.order_type.equals("1")) {
                        printer.printText("姓名：" + order.name + "\n");
                        printer.printText("地址：" + order.address + "\n");
                        printer.printText("联系电话：" + order.mobile + "\n");
                        printer.setTextSize(32);
                        printer.printText("------------------------" + "\n");
                        printer.setTextSize(24);

                    }

                    // The footer prints at 24 after a customer block and at 30 without one.
                    printer.setAlignment(PrintCommands.ALIGN_CENTER);
                    printer.printText("谢谢惠顾，欢迎下次光临" + "\n\n");
                    printer.setTextSize(26);
                    printer.printText("-----------#");
                    printer.setTextSize(45);
                    // The closing banner repeats the header's day number.
                    printer.printText(order.getDay_number());
                    printer.setTextSize(32);
                    printer.printText("完");
                    printer.setTextSize(26);
                    printer.printText("-----------" + "\n\n");
                    printer.feedLines(3);
                    printer.print();
                }
            }
        });
    }

    /**
     * Prints a short payment slip. The header name, time and method come from the caller; the shop
     * and operator lines come from preferences. The header name and the SHOPNAME preference can
     * therefore differ.
     */
    public void printPaymentReceipt(String shopName, String paymentTime, String paymentMethod) {
        PrintExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                printer.setTextSize(35);
                printer.reset();
                // The header is indented by nine spaces after reset; no alignment command is sent
                // before it.
                printer.printText("         " + shopName + "\n");
                printer.setTextSize(32);
                printer.printText("------------------------" + "\n\n");
                printer.setTextSize(23);


                // Each field is a padLine label-value line followed by a blank line; the shop line
                // reads SHOPNAME while the job runs.
                printer.printText(FormatUtils.padLine("店铺：", SharedPrefsUtils.getString(preferences, "SHOPNAME"), 1) + "\n\n");
                printer.printText(FormatUtils.padLine("操作员：", SharedPrefsUtils.getString(preferences, "USERNAME"), 1) + "\n\n");
                printer.printText(FormatUtils.padLine("支付时间：", paymentTime, 1) + "\n\n");
                printer.printText(FormatUtils.padLine("支付方式：", paymentMethod, 1) + "\n\n");



                printer.setTextSize(32);
                printer.printText("------------------------" + "\n");
                // Centers only the closing message; the fields above print before any alignment is
                // set in this job.
                printer.setAlignment(PrintCommands.ALIGN_CENTER);
                printer.setTextSize(26);
                printer.printText("谢谢惠顾，欢迎下次光临！" + "\n\n");
                // Three feed lines, then print, as in every other job.
                printer.feedLines(3);
                printer.print();
            }
        });
    }
}
