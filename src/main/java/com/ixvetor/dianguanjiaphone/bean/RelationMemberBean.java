package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of ixvetor.order.relation.member: the amount still to pay once the member (or coupon) is
 * applied.
 */
public class RelationMemberBean extends JsonBean {

    private String receivable_total;

    public String getReceivable_total() {
        return receivable_total;
    }
}
