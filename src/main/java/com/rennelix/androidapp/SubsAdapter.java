package com.rennelix.androidapp;

/**
 * A subscription as Subscription writes it to the database: its start and end dates, the order id
 * and the plan. The database reads the value through its public getters.
 */
public class SubsAdapter {

    private String startdate;
    private String enddate;
    private String orderid;
    private String ordertype;

    public SubsAdapter(String startdate, String enddate, String orderid, String ordertype) {
        this.startdate = startdate;
        this.enddate = enddate;
        this.orderid = orderid;
        this.ordertype = ordertype;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getOrdertype() {
        return ordertype;
    }
}
