/*
 * Serializable, cloneable record describing one goods item: identity and barcodes, warehouse,
 * stock and prices in two units, ordered quantities, batch, date and serial fields, and a map from
 * batch number to serial-number entries. It holds no logic beyond accessors and a shallow clone.
 * Part of the setters return the instance for chaining and the rest return nothing.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**显示商品信息*/
public class ShowGoodsInfo implements Serializable,Cloneable{
    /**
     * Stream identifier; instances serialized under this value can only be read back while it
     * stays unchanged.
     */
    private static final long serialVersionUID = -7060210544600464482L;
    private String kcName;//仓库名称
    private int kdno;//仓库编号
    private String goodsNo;//货号
    /**
     * The barcode group and the style, size, model, date, batch and serial strings start as "",
     * while the other text fields start as null, so an unset value reads as "" in one group and as
     * null in the other.
     */
    private String barcode = "";//条码
    private String firstBarcode = "";//统一码
    private String secondBarcode = "";//分条码
    private String goodsColor;//颜色
    private String strTime;//过账时间
    private int goods_type;//商品类型
    private int iType;//发货类型
    /**
     * editCount is an int, while the single-colour quantity editCountSingle and the second
     * quantity two_count are floats, so only the latter can hold fractional amounts.
     */
    private int editCount;//订货量
    private String sendType;//发货方式
    private float editPrice;//备注一
    private String saleNum;//订货备注
    private float two_count;//第二数量
    /**
     * Stock is kept in two units, each paired with its own unit name and price field below.
     */
    private float kucun_one;//第一库存量
    private float kucun_two;//第二库存量
    private String one_danwei;//第一单位
    private String two_danwei;//第二单位
    private String salename;//备注二
    private float one_price;//基准销售价
    private float two_price;//第二价格
    private String goodsSize;//商品尺码
    private String styleNo = "";//商品款号
    private String goodsChima = "";//商品尺码
    private String goodsXingHao = "";//商品型号
    /**
     * Production and expiry dates are unparsed strings, so no date format is enforced.
     */
    private String cMFGDate = "";//生产日期
    private String cEXPDate = "";//效期
    private String cBatch = "";//批号
    private String cSN = "";//序列号
    private String cSNBar = "";//序列号条码???
    private String goodsNote;//商品备注
    private int newgood = 0;//0-->老商品，1-->新商品
    /**
     * preCount and oweCount are floats and start at zero, so a fresh instance carries no echoed or
     * previously ordered quantity.
     */
    private float preCount = 0;//回显数量
    private int multiFlag = 0;//0小于1大于
    private float oweCount = 0;//上单已经开单数量
    /**
     * costPrice and rebate use void setters; rebate is a double, while the prices are floats.
     */
    private float costPrice;//成本价
    private double rebate;//返点
    private float editCountSingle;//单色订货量
    /**
     * batchMap starts null and is only replaced as a whole through setBatchMap, so getBatchMap
     * returns null until then; the setter stores the reference it is given, so later changes
     * through that map are seen by this object.
     */
    private HashMap<String,ArrayList<SerialNoModel>> batchMap;//批号与批号集合的map

    public float getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(float costPrice) {
        this.costPrice = costPrice;
    }

    public int getMultiFlag() {
        return multiFlag;
    }

    public void setMultiFlag(int multiFlag) {
        this.multiFlag = multiFlag;
    }

    public float getPreCount() {
        return preCount;
    }

    public void setPreCount(float preCount) {
        this.preCount = preCount;
    }

    public float getOweCount() {
        return oweCount;
    }

    public void setOweCount(float oweCount) {
        this.oweCount = oweCount;
    }

    public int getNewgood() {
        return newgood;
    }

    public void setNewgood(int newgood) {
        this.newgood = newgood;
    }

    public String getGoodsNote() {
        return goodsNote;
    }

    public void setGoodsNote(String goodsNote) {
        this.goodsNote = goodsNote;
    }

    public double getRebate() {
        return rebate;
    }

    public void setRebate(double rebate) {
        this.rebate = rebate;
    }

    public float getEditCountSingle() {
        return editCountSingle;
    }

    public void setEditCountSingle(float editCountSingle) {
        this.editCountSingle = editCountSingle;
    }

    public String getGoodsChima() {
        return goodsChima;
    }

    public void setGoodsChima(String goodsChima) {
        this.goodsChima = goodsChima;
    }

    public String getStyleNo() {
        return styleNo;
    }

    /**
     * Chainable setter: it returns this so several fields can be set in one expression.
     */
    public ShowGoodsInfo setStyleNo(String styleNo) {
        this.styleNo = styleNo;
        return this;
    }

    public String getKcName() {
        return kcName;
    }

    public ShowGoodsInfo setKcName(String kcName) {
        this.kcName = kcName;
        return this;
    }

    public int getKdno() {
        return kdno;
    }

    public ShowGoodsInfo setKdno(int kdno) {
        this.kdno = kdno;
        return this;
    }

    public String getGoodsNo() {
        return goodsNo;
    }

    public ShowGoodsInfo setGoodsNo(String goodsNo) {
        this.goodsNo = goodsNo;
        return this;
    }

    public String getBarcode() {
        return barcode;
    }

    public ShowGoodsInfo setBarcode(String barcode) {
        this.barcode = barcode;
        return this;
    }

    public String getGoodsColor() {
        return goodsColor;
    }

    public ShowGoodsInfo setGoodsColor(String goodsColor) {
        this.goodsColor = goodsColor;
        return this;
    }

    public String getStrTime() {
        return strTime;
    }

    public ShowGoodsInfo setStrTime(String strTime) {
        this.strTime = strTime;
        return this;
    }

    public int getGoods_type() {
        return goods_type;
    }

    public ShowGoodsInfo setGoods_type(int goods_type) {
        this.goods_type = goods_type;
        return this;
    }

    public int getiType() {
        return iType;
    }

    /**
     * Unlike its neighbours this setter returns nothing, so it cannot continue a setter chain.
     */
    public void setiType(int iType) {
        this.iType = iType;
    }

    public String getSendType() {
        return sendType;
    }

    public ShowGoodsInfo setSendType(String sendType) {
        this.sendType = sendType;
        return this;
    }

    public int getEditCount() {
        return editCount;
    }

    public ShowGoodsInfo setEditCount(int editCount) {
        this.editCount = editCount;
        return this;
    }

    public float getEditPrice() {
        return editPrice;
    }

    public ShowGoodsInfo setEditPrice(float editPrice) {
        this.editPrice = editPrice;
        return this;
    }

    public String getSaleNum() {
        return saleNum;
    }

    public ShowGoodsInfo setSaleNum(String saleNum) {
        this.saleNum = saleNum;
        return this;
    }

    public String getGoodsSize() {
        return goodsSize;
    }

    public ShowGoodsInfo setGoodsSize(String goodsSize) {
        this.goodsSize = goodsSize;
        return this;
    }

    public float getKucun_one() {
        return kucun_one;
    }

    public ShowGoodsInfo setKucun_one(float kucun_one) {
        this.kucun_one = kucun_one;
        return this;
    }

    public float getKucun_two() {
        return kucun_two;
    }

    public ShowGoodsInfo setKucun_two(float kucun_two) {
        this.kucun_two = kucun_two;
        return this;
    }

    public float getTwo_count() {
        return two_count;
    }

    public ShowGoodsInfo setTwo_count(float two_count) {
        this.two_count = two_count;
        return this;
    }

    public String getOne_danwei() {
        return one_danwei;
    }

    public ShowGoodsInfo setOne_danwei(String one_danwei) {
        this.one_danwei = one_danwei;
        return this;
    }

    public String getTwo_danwei() {
        return two_danwei;
    }

    public ShowGoodsInfo setTwo_danwei(String two_danwei) {
        this.two_danwei = two_danwei;
        return this;
    }

    public String getSalename() {
        return salename;
    }

    public ShowGoodsInfo setSalename(String salename) {
        this.salename = salename;
        return this;
    }

    public float getOne_price() {
        return one_price;
    }

    public ShowGoodsInfo setOne_price(float one_price) {
        this.one_price = one_price;
        return this;
    }

    public float getTwo_price() {
        return two_price;
    }

    public ShowGoodsInfo setTwo_price(float two_price) {
        this.two_price = two_price;
        return this;
    }

    public String getFirstBarcode() {
        return firstBarcode;
    }

    public void setFirstBarcode(String firstBarcode) {
        this.firstBarcode = firstBarcode;
    }

    public String getSecondBarcode() {
        return secondBarcode;
    }

    public void setSecondBarcode(String secondBarcode) {
        this.secondBarcode = secondBarcode;
    }

    public String getcMFGDate() {
        return cMFGDate;
    }

    public void setcMFGDate(String cMFGDate) {
        this.cMFGDate = cMFGDate;
    }

    public String getcEXPDate() {
        return cEXPDate;
    }

    public void setcEXPDate(String cEXPDate) {
        this.cEXPDate = cEXPDate;
    }

    public String getcBatch() {
        return cBatch;
    }

    public void setcBatch(String cBatch) {
        this.cBatch = cBatch;
    }

    public String getcSN() {
        return cSN;
    }

    public void setcSN(String cSN) {
        this.cSN = cSN;
    }

    public String getcSNBar() {
        return cSNBar;
    }

    public void setcSNBar(String cSNBar) {
        this.cSNBar = cSNBar;
    }

    /**
     * Keys are batch numbers and values the serial-number entries under them; HashMap, ArrayList
     * and SerialNoModel are all serializable, so the whole structure is serialized with this
     * object.
     */
    public HashMap<String, ArrayList<SerialNoModel>> getBatchMap() {
        return batchMap;
    }

    public void setBatchMap(HashMap<String, ArrayList<SerialNoModel>> batchMap) {
        this.batchMap = batchMap;
    }

    public String getGoodsXingHao() {
        return goodsXingHao;
    }

    public void setGoodsXingHao(String goodsXingHao) {
        this.goodsXingHao = goodsXingHao;
    }

    /**
     * Shallow copy through Object.clone: primitive and String fields are copied, but the clone
     * shares the same batchMap and its lists with the original, so editing the map through one
     * changes it for the other. Because the class implements Cloneable, super.clone does not throw
     * here, though callers still have to handle the declared checked exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
