/*
 * Holds one transfer order as a mutable bean that other classes fill through its setters. showData
 * sets every field from a jsonOrders entry. CangkuSelect sets only the four depot fields. The
 * getters return the stored values unchanged, with no checks or conversion.
 */
package calbevia;

/**
 * 调拨出库——查询的列表
 */

public class TransferQueryList {
    /**
     * Every String field starts as "", so its getter returns "" until a setter stores something
     * else. Unfilled fields therefore read as empty text rather than null.
     */
    private String cId = "";
    private String cOrderDt = "";
    private String cOutDepotId = "";
    private String cOutDepotName = "";
    private String cInDepotId = "";
    private String cInDepotName = "";
    private String cMkUserId = "";
    private String cMkUserName = "";
    private String cVerifyId = "";
    private String cVerifyName = "";
    private String cVerifyDt = "";
    /**
     * The two inspection fields are filled only for type 1 queries in TransferQuery.showData. In
     * all other cases they keep "".
     */
    private String cInspectionId = "";
    private String cInspectionName = "";
    /**
     * Read from cOrderStatus with getInt, so a non-numeric value aborts the whole parse. It
     * defaults to 0 when the object is built by CangkuSelect.
     */
    private int cOrderStatus;
    private String cNote = "";
    /**
     * Also read with getInt, and 0 whenever no order response filled it.
     */
    private int cCallNum;

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getcOrderDt() {
        return cOrderDt;
    }

    public void setcOrderDt(String cOrderDt) {
        this.cOrderDt = cOrderDt;
    }

    public String getcOutDepotId() {
        return cOutDepotId;
    }

    public void setcOutDepotId(String cOutDepotId) {
        this.cOutDepotId = cOutDepotId;
    }

    public String getcOutDepotName() {
        return cOutDepotName;
    }

    public void setcOutDepotName(String cOutDepotName) {
        this.cOutDepotName = cOutDepotName;
    }

    public String getcInDepotId() {
        return cInDepotId;
    }

    public void setcInDepotId(String cInDepotId) {
        this.cInDepotId = cInDepotId;
    }

    public String getcInDepotName() {
        return cInDepotName;
    }

    public void setcInDepotName(String cInDepotName) {
        this.cInDepotName = cInDepotName;
    }

    public String getcMkUserId() {
        return cMkUserId;
    }

    public void setcMkUserId(String cMkUserId) {
        this.cMkUserId = cMkUserId;
    }

    public String getcMkUserName() {
        return cMkUserName;
    }

    public void setcMkUserName(String cMkUserName) {
        this.cMkUserName = cMkUserName;
    }

    public String getcVerifyId() {
        return cVerifyId;
    }

    public void setcVerifyId(String cVerifyId) {
        this.cVerifyId = cVerifyId;
    }

    public String getcVerifyName() {
        return cVerifyName;
    }

    public void setcVerifyName(String cVerifyName) {
        this.cVerifyName = cVerifyName;
    }

    public String getcVerifyDt() {
        return cVerifyDt;
    }

    public void setcVerifyDt(String cVerifyDt) {
        this.cVerifyDt = cVerifyDt;
    }

    public String getcInspectionId() {
        return cInspectionId;
    }

    public void setcInspectionId(String cInspectionId) {
        this.cInspectionId = cInspectionId;
    }

    public String getcInspectionName() {
        return cInspectionName;
    }

    public void setcInspectionName(String cInspectionName) {
        this.cInspectionName = cInspectionName;
    }

    public int getcOrderStatus() {
        return cOrderStatus;
    }

    public void setcOrderStatus(int cOrderStatus) {
        this.cOrderStatus = cOrderStatus;
    }

    public String getcNote() {
        return cNote;
    }

    public void setcNote(String cNote) {
        this.cNote = cNote;
    }

    public int getcCallNum() {
        return cCallNum;
    }

    public void setcCallNum(int cCallNum) {
        this.cCallNum = cCallNum;
    }
}
