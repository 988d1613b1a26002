/*
 * Carries every field of one order's detail screen, from amounts and times to invoice, table,
 * third-party and delivery data. Callers fill it through the setters and then read the public
 * fields directly or use the getters, which return the stored values and list references without
 * copying. The nested ThirdBean, ActivitiesdBean, orderActivitiesBean and ExpressBean hold the
 * third-party source, its promotions and the delivery records. Each is Serializable, so the whole
 * object can be written into an Intent.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Full detail of one order (reply of ixvetor.order.fullinfo.get), filled by hand from the JSON.
 * Like OrderBean, the plain fields are public Strings (amounts, times and flags included) and the
 * class travels in Intents, so it and its nested classes must stay Serializable.
 */
public class OrderDetailBean implements Serializable {

    /**
     * Public so screens can read and write fields directly; every setter stores its argument
     * unchanged, so no field is validated or trimmed.
     */
    public String order_no;
    public String shop_id;
    /**
     * Amounts such as order_amt, pay_amt, pack_amt and sendout_amt are text, so totals need
     * parsing, and a null or non-numeric value must be handled where it is used.
     */
    public String order_amt;
    public String pay_amt;
    public String out_order_no;
    /**
     * Times are kept as text in whatever form the reply used; this class does not parse or format
     * them.
     */
    public String create_time;
    public String confirm_time;
    public String finish_time;
    public String failure_time;
    /**
     * is_invoice is a text flag, and nothing here checks it against invoice_title or the taxpayer
     * id.
     */
    public String is_invoice;
    public String invoice_title;
    /**
     * invoice_taypayer_id keeps this spelling in the field, the getter and the setter alike.
     */
    public String invoice_taypayer_id;
    public String order_way;
    /**
     * Stored without checking; OrderAdapter2 branches on the field of the same name in OrderBean,
     * where "2" picks the dine-in layout.
     */
    public String order_type;
    public String order_nature;
    public String name;
    public String mobile;
    public String address;
    public String pay_type;
    /**
     * Stored as text; OrderAdapter2 splits the same-named OrderBean field into "0", "1" and any
     * other value, but nothing here limits it to those values.
     */
    public String pay_status;
    public String memo;
    /**
     * Coordinates are Strings and are not range-checked here.
     */
    public String lon;
    public String lat;
    /**
     * A text code stored as given; this class defines no values for it.
     */
    public String status;
    /**
     * Kept as text; OrderAdapter2 treats "0" or the empty string in OrderBean's appointment_time
     * as no appointment, but this class applies no such rule.
     */
    public String appointment_time;
    public String order_score;
    public String day_number;
    public String third_day_number;
    public String people_number;
    public String refund_time;
    public String order_from;
    public String table_number;
    public String table_name;
    public String cancel_type;
    public String cancel_time;
    public String pack_amt;
    public String print_state;
    public String sendout_amt;
    /**
     * Public list of line items, the OrderDetailList type that OrderDetailRecyclerAdapter shows;
     * if it is non-null when the bean is serialized, its elements must be Serializable too or
     * writing the bean throws.
     */
    public List<OrderDetailList> detail;
    /**
     * Private, unlike the fields above, so reachable only through getExpress and setExpress; both
     * lists and third stay null until set.
     */
    private List<ExpressBean> express;
    /**
     * Stays null until setThird is called, so check it before calling getFrom.
     */
    private ThirdBean third;

    /**
     * Getters and setters are plain pass-throughs: a value set is returned unchanged, null
     * included.
     */
    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    /**
     * Like finish_time, order_way, name, address, lon, lat and several others, shop_id has only a
     * setter here and is read through its public field.
     */
    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getOrder_amt() {
        return order_amt;
    }

    public void setOrder_amt(String order_amt) {
        this.order_amt = order_amt;
    }

    public String getPay_amt() {
        return pay_amt;
    }

    public void setPay_amt(String pay_amt) {
        this.pay_amt = pay_amt;
    }

    public String getOut_order_no() {
        return out_order_no;
    }

    public void setOut_order_no(String out_order_no) {
        this.out_order_no = out_order_no;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getConfirm_time() {
        return confirm_time;
    }

    public void setConfirm_time(String confirm_time) {
        this.confirm_time = confirm_time;
    }

    public void setFinish_time(String finish_time) {
        this.finish_time = finish_time;
    }

    public void setFailure_time(String failure_time) {
        this.failure_time = failure_time;
    }

    public String getIs_invoice() {
        return is_invoice;
    }

    public void setIs_invoice(String is_invoice) {
        this.is_invoice = is_invoice;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public String getInvoice_taypayer_id() {
        return invoice_taypayer_id;
    }

    public void setInvoice_taypayer_id(String invoice_taypayer_id) {
        this.invoice_taypayer_id = invoice_taypayer_id;
    }

    public void setOrder_way(String order_way) {
        this.order_way = order_way;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setOrder_nature(String order_nature) {
        this.order_nature = order_nature;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppointment_time() {
        return appointment_time;
    }

    public void setAppointment_time(String appointment_time) {
        this.appointment_time = appointment_time;
    }

    public void setOrder_score(String order_score) {
        this.order_score = order_score;
    }

    public String getDay_number() {
        return day_number;
    }

    public void setDay_number(String day_number) {
        this.day_number = day_number;
    }

    public String getThird_day_number() {
        return third_day_number;
    }

    public void setThird_day_number(String third_day_number) {
        this.third_day_number = third_day_number;
    }

    public String getPeople_number() {
        return people_number;
    }

    public void setPeople_number(String people_number) {
        this.people_number = people_number;
    }

    public void setRefund_time(String refund_time) {
        this.refund_time = refund_time;
    }

    public String getOrder_from() {
        return order_from;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
    }

    public String getTable_number() {
        return table_number;
    }

    public void setTable_number(String table_number) {
        this.table_number = table_number;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public void setCancel_type(String cancel_type) {
        this.cancel_type = cancel_type;
    }

    public void setCancel_time(String cancel_time) {
        this.cancel_time = cancel_time;
    }

    public String getPack_amt() {
        return pack_amt;
    }

    public void setPack_amt(String pack_amt) {
        this.pack_amt = pack_amt;
    }

    public void setPrint_state(String print_state) {
        this.print_state = print_state;
    }

    public String getSendout_amt() {
        return sendout_amt;
    }

    public void setSendout_amt(String sendout_amt) {
        this.sendout_amt = sendout_amt;
    }

    /**
     * Returns the stored list itself, so changes made through it change this bean.
     */
    public List<OrderDetailList> getDetail() {
        return detail;
    }

    public void setDetail(List<OrderDetailList> detail) {
        this.detail = detail;
    }

    public List<ExpressBean> getExpress() {
        return express;
    }

    public void setExpress(List<ExpressBean> express) {
        this.express = express;
    }

    public ThirdBean getThird() {
        return third;
    }

    public void setThird(ThirdBean third) {
        this.third = third;
    }

    /**
     * Third-party (Meituan "MT" / Eleme "EleMe") part of the order. activities is the raw JSON text;
     * Meituan activities are parsed into activitiesdBeen, Eleme ones into orderActivitiesdBeen.
     */
    public static class ThirdBean implements Serializable {

        private String from;
        /**
         * Raw text kept beside the parsed lists; setActivities does not parse it, so the lists
         * change only through their own setters.
         */
        private String activities;
        /**
         * Both lists start null and either may stay null, so callers check before iterating.
         */
        private List<ActivitiesdBean> activitiesdBeen;
        private List<orderActivitiesBean> orderActivitiesdBeen;

        public String getFrom() {
            return from;
        }

        /**
         * setFrom neither clears nor fills either list, so changing from leaves the earlier lists
         * in place.
         */
        public void setFrom(String from) {
            this.from = from;
        }

        public String getActivities() {
            return activities;
        }

        public void setActivities(String activities) {
            this.activities = activities;
        }

        public List<ActivitiesdBean> getActivitiesdBeen() {
            return activitiesdBeen;
        }

        public void setActivitiesdBeen(List<ActivitiesdBean> activitiesdBeen) {
            this.activitiesdBeen = activitiesdBeen;
        }

        public List<orderActivitiesBean> getOrderActivitiesdBeen() {
            return orderActivitiesdBeen;
        }

        public void setOrderActivitiesdBeen(List<orderActivitiesBean> orderActivitiesdBeen) {
            this.orderActivitiesdBeen = orderActivitiesdBeen;
        }
    }

    /**
     * One Meituan promotion: its type code and remark.
     */
    public static class ActivitiesdBean implements Serializable {

        /**
         * type and remark are stored as text; type is not mapped to a label here.
         */
        private String type;
        private String remark;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * One Eleme promotion: its name and amount.
     */
    public static class orderActivitiesBean implements Serializable {

        /**
         * amount is text, so adding promotions up needs parsing.
         */
        private String name;
        private String amount;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }

    /**
     * One delivery (express) record of the order.
     */
    public static class ExpressBean implements Serializable {

        /**
         * All eight values are Strings set one by one; status_title is a separate field from
         * status, and setting one does not update the other.
         */
        private String express_name;
        private String courier_name;
        /**
         * courier_mobile is a plain String with no format check.
         */
        private String courier_mobile;
        /**
         * express_price is text, like the order amounts.
         */
        private String express_price;
        private String status;
        private String status_title;
        private String time;
        private String remark;

        public String getExpress_name() {
            return express_name;
        }

        public void setExpress_name(String express_name) {
            this.express_name = express_name;
        }

        public String getCourier_name() {
            return courier_name;
        }

        public void setCourier_name(String courier_name) {
            this.courier_name = courier_name;
        }

        public String getCourier_mobile() {
            return courier_mobile;
        }

        public void setCourier_mobile(String courier_mobile) {
            this.courier_mobile = courier_mobile;
        }

        public String getExpress_price() {
            return express_price;
        }

        public void setExpress_price(String express_price) {
            this.express_price = express_price;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus_title() {
            return status_title;
        }

        public void setStatus_title(String status_title) {
            this.status_title = status_title;
        }

        /**
         * time is kept as received, and nothing here orders the records by it.
         */
        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
