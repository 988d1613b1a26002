/*
 * Holds one order together with its line items, activity data, print status and express records as
 * a tree of Serializable beans. Scalar fields are public strings that are also reachable through
 * getters and setters, which only assign. The nested objects detail, print_status, third and
 * express are private and reached only through their accessors. Java object serialization of an
 * order needs every nested type to implement Serializable as well, as each one here does.
 * ExpressBean uses Gson's SerializedName to bind a JSON key to a differently named field.
 */
package com.ixvetor.dianguanjiaphone.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderBean implements Serializable{

    public String order_no;
    public String shop_id;
    /**
     * Amounts such as order_amt, pay_amt, pack_amt and sendout_amt are strings, so totals must be
     * parsed before any arithmetic, and a missing value stays null rather than zero.
     */
    public String order_amt;
    public String pay_amt;
    public String out_order_no;
    /**
     * create_time, confirm_time, appointment_time, refund_time and cancel_time are stored as raw
     * text; nothing here parses or orders them.
     */
    public String create_time;
    public String confirm_time;
    /**
     * is_invoice is text rather than a boolean. invoice_title and invoice_taypayer_id are set
     * independently of it, and nothing here ties them to its value.
     */
    public String is_invoice;
    public String invoice_title;
    public String invoice_taypayer_id;
    /**
     * order_way, order_type, order_nature, pay_type, pay_status and status are code strings whose
     * values this class does not define, so callers compare them as text.
     */
    public String order_way;
    public String order_type;
    public String order_nature;
    public String name;
    public String mobile;
    public String address;
    public String pay_type;
    public String pay_status;
    public String memo;
    /**
     * lon and lat are strings; turning them into coordinates needs parsing plus null handling.
     */
    public String lon;
    public String lat;
    public String status;
    public String appointment_time;
    public String order_score;
    /**
     * day_number and third_day_number are separate strings, and neither is derived from the other
     * here.
     */
    public String day_number;
    public String third_day_number;
    public String people_number;
    public String refund_time;
    public String order_from;
    /**
     * Private, unlike the scalar fields, so callers go through getDetail and setDetail. The getter
     * returns this same list, so edits made through it change the order.
     */
    private List<DetailBean> detail;

    public String table_number;
    public String table_name;
    public String cancel_type;
    public String cancel_time;
    public String pack_amt;
    /**
     * A plain string on the order, separate from the print_status object below; setting one does
     * not update the other.
     */
    public String print_state;
    /**
     * Its own confirm_time and refund_time are independent of the order-level fields with the same
     * names.
     */
    private PrintStatusBean print_status;

    /**
     * Null unless set; callers must check before reading activities from it.
     */
    private ThirdBean third;

    public String sendout_amt;
    /**
     * Null unless set, so callers must check it before iterating over the entries.
     */
    private List<ExpressBean> express;

    public String getAddress() {
        return address;
    }

    public String getAppointment_time() {
        return appointment_time;
    }

    public String getCancel_time() {
        return cancel_time;
    }

    public String getCancel_type() {
        return cancel_type;
    }

    public String getConfirm_time() {
        return confirm_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDay_number() {
        return day_number;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public List<ExpressBean> getExpress() {
        return express;
    }

    public String getInvoice_taypayer_id() {
        return invoice_taypayer_id;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public String getIs_invoice() {
        return is_invoice;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getMemo() {
        return memo;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getOrder_amt() {
        return order_amt;
    }

    public String getOrder_from() {
        return order_from;
    }

    public String getOrder_nature() {
        return order_nature;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_score() {
        return order_score;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getOrder_way() {
        return order_way;
    }

    public String getOut_order_no() {
        return out_order_no;
    }

    public String getPack_amt() {
        return pack_amt;
    }

    public String getPay_amt() {
        return pay_amt;
    }

    public String getPay_status() {
        return pay_status;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getPeople_number() {
        return people_number;
    }

    public String getPrint_state() {
        return print_state;
    }

    public PrintStatusBean getPrint_status() {
        return print_status;
    }

    public String getRefund_time() {
        return refund_time;
    }

    public String getSendout_amt() {
        return sendout_amt;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getStatus() {
        return status;
    }

    public String getTable_name() {
        return table_name;
    }

    public String getTable_number() {
        return table_number;
    }

    public ThirdBean getThird() {
        return third;
    }

    public String getThird_day_number() {
        return third_day_number;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppointment_time(String appointment_time) {
        this.appointment_time = appointment_time;
    }

    public void setCancel_time(String cancel_time) {
        this.cancel_time = cancel_time;
    }

    public void setCancel_type(String cancel_type) {
        this.cancel_type = cancel_type;
    }

    public void setConfirm_time(String confirm_time) {
        this.confirm_time = confirm_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDay_number(String day_number) {
        this.day_number = day_number;
    }

    public void setDetail(List<DetailBean> detail) {
        this.detail = detail;
    }

    public void setExpress(List<ExpressBean> express) {
        this.express = express;
    }

    public void setInvoice_taypayer_id(String invoice_taypayer_id) {
        this.invoice_taypayer_id = invoice_taypayer_id;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public void setIs_invoice(String is_invoice) {
        this.is_invoice = is_invoice;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder_amt(String order_amt) {
        this.order_amt = order_amt;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
    }

    public void setOrder_nature(String order_nature) {
        this.order_nature = order_nature;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_score(String order_score) {
        this.order_score = order_score;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setOrder_way(String order_way) {
        this.order_way = order_way;
    }

    public void setOut_order_no(String out_order_no) {
        this.out_order_no = out_order_no;
    }

    public void setPack_amt(String pack_amt) {
        this.pack_amt = pack_amt;
    }

    public void setPay_amt(String pay_amt) {
        this.pay_amt = pay_amt;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setPeople_number(String people_number) {
        this.people_number = people_number;
    }

    public void setPrint_state(String print_state) {
        this.print_state = print_state;
    }

    public void setPrint_status(PrintStatusBean print_status) {
        this.print_status = print_status;
    }

    public void setRefund_time(String refund_time) {
        this.refund_time = refund_time;
    }

    public void setSendout_amt(String sendout_amt) {
        this.sendout_amt = sendout_amt;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public void setTable_number(String table_number) {
        this.table_number = table_number;
    }

    public void setThird(ThirdBean third) {
        this.third = third;
    }

    public void setThird_day_number(String third_day_number) {
        this.third_day_number = third_day_number;
    }

    /**
     * One line item: product identity, natures_name, size, specification, two price strings and a
     * num string. Nothing here computes a line total or defines how price and price1 relate.
     */
    public static class DetailBean implements Serializable{
        private String product_name;
        private String product_id;
        private String natures_name;
        private String price;
        private String price1;
        private String num;
        private String type_id;
        private String product_type;

        public List<CombosBeans> getCombosBeen() {
            return combosBeen;
        }

        public String getCombos_json() {
            return combos_json;
        }

        public String getIs_nature() {
            return is_nature;
        }

        /**
         * combos_json and combosBeen are independent fields. Nothing in this class parses the JSON
         * text into the list or writes the list back, so code reading one must not assume the
         * other is filled.
         */
        private  String combos_json;
        /**
         * A string flag kept apart from natures_name; nothing here checks that the two agree.
         */
        private  String is_nature;
        private String size;
        private String specification;
        /**
         * Public as well as reachable through accessors, so it may be assigned directly. Under
         * Gson's default field naming it would bind only from a JSON key literally named
         * combosBeen.
         */
        public List<CombosBeans> combosBeen;

        public String getProduct_type() {
            return product_type;
        }

        public void setProduct_type(String product_type) {
            this.product_type = product_type;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        public String getSpecification() {
            return specification;
        }

        public void setSpecification(String specification) {
            this.specification = specification;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getNatures_name() {
            return natures_name;
        }

        public String getPrice() {
            return price;
        }

        public String getNum() {
            return num;
        }

        public String getPrice1() {
            return price1;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setNatures_name(String natures_name) {
            this.natures_name = natures_name;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setPrice1(String price1) {
            this.price1 = price1;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setCombosBeen(List<CombosBeans> combosBeen) {
            this.combosBeen = combosBeen;
        }

        public void setCombos_json(String combos_json) {
            this.combos_json = combos_json;
        }

        public void setIs_nature(String is_nature) {
            this.is_nature = is_nature;
        }

        /**
         * One component inside a combo line item. It is identified by id strings for itself, its
         * detail, the parent product, the child product, the child type and the child
         * specification. product_num is a count kept as text.
         */
        public static class CombosBeans implements Serializable{
            private String child_specification_id;
            private String product_id;
            private String id;
            private String type_id;
            private String child_product_name;
            private String product_num;
            private String detail_id;
            private String child_product_id;
            private String child_product_type_id;

            public String getChild_specification_id() {
                return child_specification_id;
            }

            public String getProduct_id() {
                return product_id;
            }

            public String getId() {
                return id;
            }

            public String getType_id() {
                return type_id;
            }

            public String getChild_product_name() {
                return child_product_name;
            }

            public String getProduct_num() {
                return product_num;
            }

            public String getDetail_id() {
                return detail_id;
            }

            public String getChild_product_id() {
                return child_product_id;
            }

            public String getChild_product_type_id() {
                return child_product_type_id;
            }

            public void setChild_specification_id(String child_specification_id) {
                this.child_specification_id = child_specification_id;
            }

            public void setProduct_id(String product_id) {
                this.product_id = product_id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setType_id(String type_id) {
                this.type_id = type_id;
            }

            public void setChild_product_name(String child_product_name) {
                this.child_product_name = child_product_name;
            }

            public void setProduct_num(String product_num) {
                this.product_num = product_num;
            }

            public void setDetail_id(String detail_id) {
                this.detail_id = detail_id;
            }

            public void setChild_product_id(String child_product_id) {
                this.child_product_id = child_product_id;
            }

            public void setChild_product_type_id(String child_product_type_id) {
                this.child_product_type_id = child_product_type_id;
            }
        }
    }

    /**
     * Activity data for the order: a raw activities string alongside two typed lists and a from
     * string. No method here fills either list from activities, so each must be set on its own.
     */
    public static class ThirdBean implements Serializable{
        private String activities;

        public List<orderActivitiesBean> getOrderActivitiesdBeen() {
            return orderActivitiesdBeen;
        }

        /**
         * Holds ActivitiesdBean entries, while orderActivitiesdBeen holds orderActivitiesBean
         * entries; the two are different types with different fields.
         */
        private List<ActivitiesdBean> activitiesdBeen;

        public void setOrderActivitiesdBeen(List<orderActivitiesBean> orderActivitiesdBeen) {
            this.orderActivitiesdBeen = orderActivitiesdBeen;
        }

        private List<orderActivitiesBean> orderActivitiesdBeen;

        public String getActivities() {
            return activities;
        }

        public List<ActivitiesdBean> getActivitiesdBeen() {
            return activitiesdBeen;
        }

        public void setActivities(String activities) {
            this.activities = activities;
        }

        public void setActivitiesdBeen(List<ActivitiesdBean> activitiesdBeen) {
            this.activitiesdBeen = activitiesdBeen;
        }
        /**
         * A plain string declared after the other accessors; it takes no part in the list fields.
         */
        private String from;

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }
    }
    /**
     * One activity record: act_detail_id, two charge strings, reduce_fee, remark and type. No
     * arithmetic link between the charges and reduce_fee is enforced here.
     */
    public static class ActivitiesdBean implements Serializable{
        private String act_detail_id;
        private String mt_charge;
        private String remark;
        private String poi_charge;
        private String reduce_fee;
        private String type;

        public String getAct_detail_id() {
            return act_detail_id;
        }

        public String getMt_charge() {
            return mt_charge;
        }

        public String getPoi_charge() {
            return poi_charge;
        }

        public String getReduce_fee() {
            return reduce_fee;
        }

        public String getRemark() {
            return remark;
        }

        public String getType() {
            return type;
        }

        public void setAct_detail_id(String act_detail_id) {
            this.act_detail_id = act_detail_id;
        }

        public void setMt_charge(String mt_charge) {
            this.mt_charge = mt_charge;
        }

        public void setPoi_charge(String poi_charge) {
            this.poi_charge = poi_charge;
        }

        public void setReduce_fee(String reduce_fee) {
            this.reduce_fee = reduce_fee;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Confirm and refund status strings, each paired with its own time string; nothing here checks
     * that a time is present when a status is.
     */
    public static class PrintStatusBean implements Serializable{
        private String confirm_status;
        private String refund_status;
        private String confirm_time;

        public String getConfirm_status() {
            return confirm_status;
        }

        public String getConfirm_time() {
            return confirm_time;
        }

        public String getRefund_status() {
            return refund_status;
        }

        public String getRefund_time() {
            return refund_time;
        }

        private String refund_time;

        public void setConfirm_status(String confirm_status) {
            this.confirm_status = confirm_status;
        }

        public void setConfirm_time(String confirm_time) {
            this.confirm_time = confirm_time;
        }

        public void setRefund_status(String refund_status) {
            this.refund_status = refund_status;
        }

        public void setRefund_time(String refund_time) {
            this.refund_time = refund_time;
        }
    }
    /**
     * One express record: price, status and status_title, express_name, time, remark and courier
     * contact strings, all plain text set independently.
     */
    public static class ExpressBean implements Serializable{
        private String express_price;
        /**
         * Binds the JSON key "status" to statusX. The Java field can be renamed without breaking
         * that binding, but removing the annotation makes Gson look for a key named after the
         * field instead.
         */
        @SerializedName("status")
        private String statusX;
        private String status_title;
        private String express_name;
        private String time;
        private String remark;
        private String courier_mobile;
        private String courier_name;

        public String getCourier_mobile() {
            return courier_mobile;
        }

        public String getCourier_name() {
            return courier_name;
        }

        public String getExpress_name() {
            return express_name;
        }

        public String getExpress_price() {
            return express_price;
        }

        public String getRemark() {
            return remark;
        }

        public String getStatusX() {
            return statusX;
        }

        public String getStatus_title() {
            return status_title;
        }

        public String getTime() {
            return time;
        }

        public void setCourier_mobile(String courier_mobile) {
            this.courier_mobile = courier_mobile;
        }

        public void setCourier_name(String courier_name) {
            this.courier_name = courier_name;
        }

        public void setExpress_name(String express_name) {
            this.express_name = express_name;
        }

        public void setExpress_price(String express_price) {
            this.express_price = express_price;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setStatusX(String statusX) {
            this.statusX = statusX;
        }

        public void setStatus_title(String status_title) {
            this.status_title = status_title;
        }

        public void setTime(String time) {
            this.time = time;
        }

    }
    /**
     * One order activity with amount, name, categoryId and id strings. The class name starts
     * lowercase as it stands, and ThirdBean refers to it by that exact name.
     */
    public static class orderActivitiesBean implements Serializable{

        private String amount;
        private String name;
        private String categoryId;
        private String id;

        public String getAmount() {
            return amount;
        }

        public String getName() {
            return name;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getId() {
            return id;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
