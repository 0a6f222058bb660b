/*
 * Rule for cutting fields out of a scanned barcode string: each field has a 1-based start position
 * and a length, and a length of zero means the field is absent. splitBar, splitBatch and
 * splitSerialNo each return one substring or "". splitDate joins year, month and day with '-',
 * expands a two-digit year, converts a month abbreviation through BaseApp.getMonth, and fills in
 * the month's last day through getLastMonthDay when no day is configured. splitDate reports
 * failure as the string "error".
 */
package model;

import android.support.annotation.NonNull;

import apputil.BaseApp;

public class SplitRuleModel {
    private String splitId;//拆分规则编号
    private String splitName;//拆分规则名称
    private int splitBarIndex;//条码起始位
    private int splitBarLen;//条码长度
    private int splitYIndex;//年起始位
    private int splitYLen;//年长度
    private int splitMIndex;//月起始位
    private int splitMLen;//月长度
    private int splitDIndex;//日起始为
    private int splitDLen;//日长度
    private int splitBatchIndex;//批号起始位
    private int splitBatchLen;//批号长度
    private int splitSIndex;//序列号起始位
    private int splitSLen;//序列号长度
    /**
     * yearType 0 means a two-digit year that gets the "20" prefix; monthType 1 means a text month
     * translated by BaseApp.getMonth; other values take the cut text as it stands.
     */
    private int yearType;//年类别
    private int monthType;//月类别
    private String splitNote;//备注
    private int splitLen;//条码拆分后的总长度

    public int getSplitLen() {
        return splitLen;
    }

    public void setSplitLen(int splitLen) {
        this.splitLen = splitLen;
    }

    public String getSplitId() {
        return splitId;
    }

    public void setSplitId(String splitId) {
        this.splitId = splitId;
    }

    public String getSplitName() {
        return splitName;
    }

    public void setSplitName(String splitName) {
        this.splitName = splitName;
    }

    public int getSplitBarIndex() {
        return splitBarIndex;
    }

    public void setSplitBarIndex(int splitBarIndex) {
        this.splitBarIndex = splitBarIndex;
    }

    public int getSplitBarLen() {
        return splitBarLen;
    }

    public void setSplitBarLen(int splitBarLen) {
        this.splitBarLen = splitBarLen;
    }

    public int getSplitYIndex() {
        return splitYIndex;
    }

    public void setSplitYIndex(int splitYIndex) {
        this.splitYIndex = splitYIndex;
    }

    public int getSplitYLen() {
        return splitYLen;
    }

    public void setSplitYLen(int splitYLen) {
        this.splitYLen = splitYLen;
    }

    public int getSplitMIndex() {
        return splitMIndex;
    }

    public void setSplitMIndex(int splitMIndex) {
        this.splitMIndex = splitMIndex;
    }

    public int getSplitMLen() {
        return splitMLen;
    }

    public void setSplitMLen(int splitMLen) {
        this.splitMLen = splitMLen;
    }

    public int getSplitDIndex() {
        return splitDIndex;
    }

    public void setSplitDIndex(int splitDIndex) {
        this.splitDIndex = splitDIndex;
    }

    public int getSplitDLen() {
        return splitDLen;
    }

    public void setSplitDLen(int splitDLen) {
        this.splitDLen = splitDLen;
    }

    public int getSplitBatchIndex() {
        return splitBatchIndex;
    }

    public void setSplitBatchIndex(int splitBatchIndex) {
        this.splitBatchIndex = splitBatchIndex;
    }

    public int getSplitBatchLen() {
        return splitBatchLen;
    }

    public void setSplitBatchLen(int splitBatchLen) {
        this.splitBatchLen = splitBatchLen;
    }

    public int getSplitSIndex() {
        return splitSIndex;
    }

    public void setSplitSIndex(int splitSIndex) {
        this.splitSIndex = splitSIndex;
    }

    public int getSplitSLen() {
        return splitSLen;
    }

    public void setSplitSLen(int splitSLen) {
        this.splitSLen = splitSLen;
    }

    public int getYearType() {
        return yearType;
    }

    public void setYearType(int yearType) {
        this.yearType = yearType;
    }

    public int getMonthType() {
        return monthType;
    }

    public void setMonthType(int monthType) {
        this.monthType = monthType;
    }

    public String getSplitNote() {
        return splitNote;
    }

    public void setSplitNote(String splitNote) {
        this.splitNote = splitNote;
    }

    //时间拆解
    public String splitDate(String barcode){
        String date = "";
        try{
            int barLen = barcode.length();
            // The guard length >= start + len - 1 is exactly the condition for the substring end
            // (start - 1 + len) to fit. Example: a year at position 3 with length 2 on "AB24"
            // needs at least 4 characters and yields "24", then "2024".
            if (splitYLen != 0 && barLen >= splitYIndex + splitYLen - 1) {
                date = barcode.substring(splitYIndex -1,splitYIndex-1 + splitYLen);
                if (yearType == 0){//年为两位补全前缀
                    date = "20" + date;
                }
            }
            if (splitMLen != 0 && barLen >= splitMIndex + splitMLen - 1) {
                String string = barcode.substring(splitMIndex -1,splitMIndex-1 + splitMLen);
                if (monthType == 1){//月为英文缩写
                    string = BaseApp.getMonth(string);
                    // A month the lookup cannot translate aborts the whole date with "error", the
                    // same value returned for an out-of-range cut.
                    if (string.equals("error")){//月转换失败
                        return "error";
                    }
                }
                // Parts are joined with '-', so a rule with all three parts yields a date such as
                // "2024-03-15".
                date = date + "-" + string;
            }
            if (splitDLen != 0) {//有日
                // When the barcode is too short to reach the day, the day is left off and the date
                // ends at the month.
                if (barLen >= splitDIndex + splitDLen - 1) {
                    String string = barcode.substring(splitDIndex -1,splitDIndex-1 + splitDLen);
                    date = date + "-" + string;
                }
            }else {//无日
                // With no day configured, a placeholder day 31 is appended and getLastMonthDay
                // replaces it with the month's real last day, so "2024-02" becomes "2024-02-29".
                String string = date + "-31";
                date = getLastMonthDay(string);
            }
        }catch (StringIndexOutOfBoundsException e){
            e.printStackTrace();
            return "error";
        }
        return date;
    }
    /**条码拆解*/
    @NonNull
    public String splitBar(String barcode){
        String bar = "";
        try{
            // No length check here: a barcode that is too short throws, the exception is caught
            // and "" is returned, so the result is never null.
            if (splitBarLen != 0) {
                bar = barcode.substring(splitBarIndex -1,splitBarIndex - 1 + splitBarLen);
            }
        }catch (StringIndexOutOfBoundsException e){
            e.printStackTrace();
        }
        return bar;
    }
    /**条码批号*/
    public String splitBatch(String barcode){
        String batch = "";
        try{
            int barLen = barcode.length();
            // A zero length, or a barcode shorter than the cut's end, gives "" instead of an
            // exception.
            if (splitBatchLen != 0) {
                if (barLen >= splitBatchIndex + splitBatchLen - 1) {
                    batch =barcode.substring(splitBatchIndex -1, splitBatchIndex - 1 + splitBatchLen);
                }
            }
        }catch (StringIndexOutOfBoundsException e){
            e.printStackTrace();
        }
        return batch;
    }
    /**条码序列号*/
    public String splitSerialNo(String barcode){
        String serialNo = "";
        try{
            int barLen = barcode.length();
            // Same rule as splitBatch: an unconfigured or out-of-reach serial number yields "".
            if (splitSLen != 0) {
                if (barLen >= splitSIndex + splitSLen - 1) {
                    serialNo = barcode.substring(splitSIndex -1, splitSIndex -1 + splitSLen);
                }
            }
        }catch (StringIndexOutOfBoundsException e){
            e.printStackTrace();
        }
        return serialNo;
    }
    /**获取月份对应的天数*/
    private String getLastMonthDay(String date){
        try{
            String[] dateStrings = date.split("-");
            // Only the year and month are parsed and the incoming day is replaced; a non-numeric
            // year or month ends in NumberFormatException and the method returns "".
            int year = Integer.parseInt(dateStrings[0]);
            int month = Integer.parseInt(dateStrings[1]);
            String day = "01";
            boolean leapYear = false;//闰年，平年
            // Gregorian leap rule: 2024 and 2000 are leap years, 1900 and 2023 are not.
            if (year%4==0 && year%100!=0 || year%400==0){
                //这个就是闰年
                leapYear = true;
            }else{
                //这个就是不是闰年
                leapYear = false;
            }
            //1,3,5,7,8,10,12月份是31天
            //4,6,9,11月份是30天
            //2月份， 闰年29天， 平年28天
            switch(month){
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    day = "31";
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    day = "30";
                    break;
                case 2:
                    if(leapYear){
                        day = "29";
                    }else{
                        day = "28";
                    }
                    break;
            }
            // A month outside 1-12 matches no case and keeps the day "01"; the year and month
            // strings are reused as given, so a month "03" keeps its leading zero.
            return dateStrings[0] + "-" + dateStrings[1] + "-" + day;
        }
        catch (NumberFormatException e){
            e.printStackTrace();
        }
        return "";
    }

}
