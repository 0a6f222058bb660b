/*
 * Serializable record of one sales order's header, holding the customer, warehouse, order numbers,
 * dates and amount. It has no logic beyond accessors. Most setters return the instance so calls
 * can be chained, but the phone, address and entered order number setters return nothing.
 */
package model;

import java.io.Serializable;

/**开单数据实体类*/
public class Kaidan implements Serializable{
    /**
     * Fixed stream identifier: instances serialized under this value can only be read back while
     * it stays the same.
     */
    private static final long serialVersionUID = -7060210544600464481L;
    private String linkName;//联系人
    private int fhtype;//发货仓库
    private int kdno;//开单编号
    /**
     * Save and ship times are plain strings, so no date format is checked here.
     */
    private String savetime;//保存时间
    private float salemoney;//销售金额
    private String comNo;//客户编号
    private String comname;//客户名称
    private String saleno;//销售单号
    private String saletype;//销售类型
    private String saletime;//发货日期
    /**
     * These three start as empty strings, unlike the other text fields which start as null, so
     * reading one before it is set gives "".
     */
    private String inputSaleNo = "";//输入的单号
    private String phone = "";//电话
    private String address = "";//地址

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInputSaleNo() {
        return inputSaleNo;
    }

    public void setInputSaleNo(String inputSaleNo) {
        this.inputSaleNo = inputSaleNo;
    }

    public String getLinkName() {
        return linkName;
    }

    /**
     * Chainable setter: it returns this, like the other setters that return Kaidan.
     */
    public Kaidan setLinkName(String linkName) {
        this.linkName = linkName;
        return this;
    }

    public int getFhtype() {
        return fhtype;
    }

    public Kaidan setFhtype(int fhtype) {
        this.fhtype = fhtype;
        return this;
    }

    public int getKdno() {
        return kdno;
    }

    public Kaidan setKdno(int kdno) {
        this.kdno = kdno;
        return this;
    }

    public String getSavetime() {
        return savetime;
    }

    public Kaidan setSavetime(String savetime) {
        this.savetime = savetime;
        return this;
    }

    public float getSalemoney() {
        return salemoney;
    }

    public Kaidan setSalemoney(float salemoney) {
        this.salemoney = salemoney;
        return this;
    }

    public String getComNo() {
        return comNo;
    }

    public Kaidan setComNo(String comNo) {
        this.comNo = comNo;
        return this;
    }

    public String getComname() {
        return comname;
    }

    public Kaidan setComname(String comname) {
        this.comname = comname;
        return this;
    }

    public String getSaletype() {
        return saletype;
    }

    public Kaidan setSaletype(String saletype) {
        this.saletype = saletype;
        return this;
    }

    public String getSaletime() {
        return saletime;
    }

    public Kaidan setSaletime(String saletime) {
        this.saletime = saletime;
        return this;
    }

    public String getSaleno() {
        return saleno;
    }

    public Kaidan setSaleno(String saleno) {
        this.saleno = saleno;
        return this;
    }
}
