/*
 * Serializable holder of one serial number, a required quantity and a barcode; it is the element
 * type of the lists in ShowGoodsInfo's batch map and has only plain getters and setters.
 */
package model;

import java.io.Serializable;

public class SerialNoModel implements Serializable {
    private static final long serialVersionUID = -7060210544600464483L;
    private String serialNo;
    private float reqNum;
    private String cBarcode;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public float getReqNum() {
        return reqNum;
    }

    public void setReqNum(float reqNum) {
        this.reqNum = reqNum;
    }

    public String getcBarcode() {
        return cBarcode;
    }

    public void setcBarcode(String cBarcode) {
        this.cBarcode = cBarcode;
    }
}
