/*
 * Stores scanned goods as rows in three SQLite tables and reads them back as ShowGoodsInfo
 * objects. Each add method looks up a row by its key columns and, by the item's type, overwrites
 * it, increments it, inserts a new row or refuses a repeat. New rows are stamped with a unique
 * savetime from saveTime. The read methods list rows newest first, while readAllGoods and
 * uploadGoods fold rows into per-goods or per-goods-and-batch entries, all mapping columns through
 * getGoodsCursor. Every method works on the one database handle opened in the constructor.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import model.SerialNoModel;
import model.ShowGoodsInfo;

/**
 * Reads and writes the scan tables serialGoods, calbevia_serial and garsanor_serial, which share one
 * 15-column layout read by getGoodsCursor.
 */
public class DataDao {

    /**
     * Every read and write in this class goes through this one handle, and nothing here closes it.
     */
    private SQLiteDatabase db;
    private SqliteHelper dbHelper;

    public DataDao(Context ctx) {
        dbHelper = new SqliteHelper(ctx);
        db = dbHelper.getReadableDatabase();
    }

    /**
     * Maps one row of a select * to a ShowGoodsInfo by column position. This relies on each table
     * keeping the insert order: ten text columns, price at 10, savetime at 11, count at 12, type
     * at 13 and the serial barcode at 14.
     */
    private ShowGoodsInfo getGoodsCursor(Cursor cursor, String databaseName) {
        ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
        showGoodsInfo.setSalename(cursor.getString(0));
        showGoodsInfo.setGoodsNo(cursor.getString(1));
        showGoodsInfo.setBarcode(cursor.getString(2));

        showGoodsInfo.setcMFGDate(cursor.getString(3));
        showGoodsInfo.setcBatch(cursor.getString(4));
        showGoodsInfo.setcSN(cursor.getString(5));
        showGoodsInfo.setGoodsXingHao(cursor.getString(6));
        showGoodsInfo.setGoodsSize(cursor.getString(7));

        showGoodsInfo.setFirstBarcode(cursor.getString(8));
        showGoodsInfo.setSecondBarcode(cursor.getString(9));

        showGoodsInfo.setEditPrice(cursor.getFloat(10));
        showGoodsInfo.setStrTime(cursor.getString(11));
        showGoodsInfo.setEditCountSingle(cursor.getFloat(12));
        showGoodsInfo.setiType(cursor.getInt(13));
        showGoodsInfo.setcSNBar(cursor.getString(14));
        return showGoodsInfo;
    }

    // Text columns of an insert row, in table order (null values are stored as "null")
    private Object[] textValues(ShowGoodsInfo query) {
        // The eleven values fill the ten leading placeholders and the last placeholder of the
        // insert statements, in order. Columns 10 to 13 are spliced into the SQL text instead.
        return new Object[]{String.valueOf(query.getSalename()), String.valueOf(query.getGoodsNo()), String.valueOf(query.getBarcode()),
                String.valueOf(query.getcMFGDate()), String.valueOf(query.getcBatch()), String.valueOf(query.getcSN()),
                String.valueOf(query.getGoodsXingHao()), String.valueOf(query.getGoodsSize()), String.valueOf(query.getFirstBarcode()),
                String.valueOf(query.getSecondBarcode()), String.valueOf(query.getcSNBar())};
    }

    private static long lastTime;

    // Millisecond clock plus one, as text, and past the last one given: rows stored within one
    // millisecond (an order's loaded lines) each keep a savetime, the key a swipe deletes by.
    private static synchronized String saveTime() {
        // Example: if the clock reads 5000 on two calls in one millisecond, the first call returns
        // 5001 and the second returns max(5001, 5002) = 5002.
        lastTime = Math.max(System.currentTimeMillis() + 1, lastTime + 1);
        return lastTime + "";
    }

    /**
     * Records one scan in serialGoods. It returns false only when an item of type 3 or higher is
     * already stored under the same goods number and both barcodes. Every other path returns true,
     * including a negative type, which writes nothing.
     */
    public boolean addSerial(ShowGoodsInfo query) {
        boolean result = true;

        // It becomes savetime, used for sorting and for deleteSerial.
        String strTime = saveTime();

        // String.valueOf turns a null field into "null", the same text textValues stores, so a row
        // saved with a null barcode is found again by a null barcode.
        String[] keyArgs = {String.valueOf(query.getGoodsNo()), String.valueOf(query.getFirstBarcode()), String.valueOf(query.getSecondBarcode())};
        Cursor cursor = db.rawQuery("select * from serialGoods where goodno = ? and firstBar = ? and secondBar=?",keyArgs);
        // Type 0 stores the entered count and price, overwriting the existing ones.
        if (query.getiType() == 0){
            if (cursor.moveToNext()){	//判断存在
                db.execSQL("update serialGoods set singleCount = "+query.getEditCountSingle()+", price = "+query.getEditPrice()+" where goodno = ? and firstBar = ? and secondBar=?", keyArgs);
            }
            else {
                // A new row takes its price column from getOne_price and its count from the
                // entered count.
                db.execSQL("insert into serialGoods values(?,?,?,?,?,?,?,?,?,?," + query.getOne_price() + ",'" + strTime + "'," + query.getEditCountSingle() + "," + query.getiType() + ",?)", textValues(query));
            }
        }else if (query.getiType() == 1 || query.getiType() == 2){
            if (cursor.moveToNext()){
                float EditCountSingle = cursor.getFloat(12)+1;
                db.execSQL("update serialGoods set singleCount = "+EditCountSingle+" where goodno = ? and firstBar = ? and secondBar=?", keyArgs);
            }
            else {
                db.execSQL("insert into serialGoods values(?,?,?,?,?,?,?,?,?,?," + query.getOne_price() + ",'" + strTime + "'," + 1 + ","+query.getiType()+",?)", textValues(query));
            }
        }else if (query.getiType() >= 3){
            if (cursor.moveToNext()){
                result = false;
            }
            else{
                db.execSQL("insert into serialGoods values(?,?,?,?,?,?,?,?,?,?," + query.getOne_price() + ",'" + strTime + "',"+1+","+query.getiType()+",?)", textValues(query));
            }
        }
        // Closed on every path, after the branch that may have read column 12 from this cursor.
        cursor.close();
        return result;
    }

    /**
     * Follows the addSerial scheme on calbevia_serial, with two differences. A repeat type 0 scan
     * adds 1 to the stored count instead of overwriting count and price. A first type 1 or 2 scan
     * stores the entered count rather than 1.
     */
    public boolean addTransferSerial(ShowGoodsInfo query) {
        boolean result = true;

        String strTime = saveTime();
        String[] keyArgs = {String.valueOf(query.getGoodsNo()), String.valueOf(query.getFirstBarcode()), String.valueOf(query.getSecondBarcode()),
                String.valueOf(query.getcBatch()), String.valueOf(query.getcSN())};
        // The lookup and the updates below match goods number, barcodes, batch and serial number,
        // so a repeat scan changes only its own row, not rows of other batches.
        Cursor cursor = db.rawQuery("select * from calbevia_serial where goodno = ? " +
                "and firstBar = ? and secondBar=? and batch = ? and serialno = ?", keyArgs);
        if (query.getiType() == 0){
            if (cursor.moveToNext()){	//判断存在
                db.execSQL("update calbevia_serial set singleCount = "+(cursor.getFloat(12)+1)+" where goodno = ? and firstBar = ? and secondBar=? and batch = ? and serialno = ?", keyArgs);
            }
            else {
                db.execSQL("insert into calbevia_serial values(?,?,?,?,?,?,?,?,?,?," + query.getOne_price() + ",'" + strTime + "'," + query.getEditCountSingle() + ","+query.getiType()+",?)", textValues(query));
            }
        }else if (query.getiType() == 1 || query.getiType() == 2){
            if (cursor.moveToNext()){
                float EditCountSingle = cursor.getFloat(12)+1;
                db.execSQL("update calbevia_serial set singleCount = "+EditCountSingle+" where goodno = ? and firstBar = ? and secondBar=? and batch = ? and serialno = ?", keyArgs);
            }
            else {
                db.execSQL("insert into calbevia_serial values(?,?,?,?,?,?,?,?,?,?," + query.getOne_price() + ",'" + strTime + "'," + query.getEditCountSingle() + ","+query.getiType()+",?)", textValues(query));
            }
        }else if (query.getiType() >= 3){
            if (cursor.moveToNext()){
                result = false;
            }
            else{
                db.execSQL("insert into calbevia_serial values(?,?,?,?,?,?,?,?,?,?," + query.getOne_price() + ",'" + strTime + "',"+1+","+query.getiType()+",?)", textValues(query));
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Follows the addSerial scheme on garsanor_serial, keyed by goods number and both barcodes.
     * The one difference is that a repeat type 0 scan adds 1 to the stored count instead of
     * overwriting count and price.
     */
    public boolean addSaleSerial(ShowGoodsInfo query) {
        boolean result = true;

        String strTime = saveTime();
        String[] keyArgs = {String.valueOf(query.getGoodsNo()), String.valueOf(query.getFirstBarcode()), String.valueOf(query.getSecondBarcode())};
        Cursor cursor = db.rawQuery("select * from garsanor_serial where goodno = ? and firstBar = ? and secondBar=?", keyArgs);
        if (query.getiType() == 0) {
            if (cursor.moveToNext()) {    //判断存在
                db.execSQL("update garsanor_serial set singleCount = " + (cursor.getFloat(12) + 1) + " where goodno = ? and firstBar = ? and secondBar=?", keyArgs);
            } else {
                db.execSQL("insert into garsanor_serial values(?,?,?,?,?,?,?,?,?,?," + query.getOne_price() + ",'" + strTime + "'," + query.getEditCountSingle() + "," + query.getiType() + ",?)", textValues(query));
            }
        } else if (query.getiType() == 1 || query.getiType() == 2) {
            if (cursor.moveToNext()) {
                float EditCountSingle = cursor.getFloat(12) + 1;
                db.execSQL("update garsanor_serial set singleCount = " + EditCountSingle + " where goodno = ? and firstBar = ? and secondBar=?", keyArgs);
            } else {
                db.execSQL("insert into garsanor_serial values(?,?,?,?,?,?,?,?,?,?," + query.getOne_price() + ",'" + strTime + "'," + 1 + "," + query.getiType() + ",?)", textValues(query));
            }
        } else if (query.getiType() >= 3) {
            if (cursor.moveToNext()) {
                result = false;
            } else {
                db.execSQL("insert into garsanor_serial values(?,?,?,?,?,?,?,?,?,?," + query.getOne_price() + ",'" + strTime + "'," + 1 + "," + query.getiType() + ",?)", textValues(query));
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns serialGoods rows newest first by savetime: all rows when goodno is empty, otherwise
     * only that goods number's rows. goodno must not be null, since equals is called on it.
     */
    public ArrayList<ShowGoodsInfo> readSerial(String goodno) {
        Cursor cursor;
        ArrayList<ShowGoodsInfo> arrayList = new ArrayList<ShowGoodsInfo>();
        if (goodno.equals("")){
            cursor = db.rawQuery("select * from serialGoods order by savetime desc",null);
        }
        else {
            cursor = db.rawQuery("select * from serialGoods  where goodno = ? order by savetime desc",new String[]{goodno});
        }
        while (cursor.moveToNext()) {
            ShowGoodsInfo showGoodsInfo = getGoodsCursor(cursor, "");
            arrayList.add(showGoodsInfo);
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Same filtering and ordering as readSerial, over calbevia_serial.
     */
    public ArrayList<ShowGoodsInfo> readTransferSerial(String goodno) {
        Cursor cursor;
        ArrayList<ShowGoodsInfo> arrayList = new ArrayList<ShowGoodsInfo>();
        if (goodno.equals("")){
            cursor = db.rawQuery("select * from calbevia_serial order by savetime desc",null);
        }
        else {
            cursor = db.rawQuery("select * from calbevia_serial  where goodno = ? order by savetime desc",new String[]{goodno});
        }
        while (cursor.moveToNext()) {
            ShowGoodsInfo showGoodsInfo = getGoodsCursor(cursor, "calbevia_serial");
            arrayList.add(showGoodsInfo);
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Same filtering and ordering as readSerial, over garsanor_serial.
     */
    public ArrayList<ShowGoodsInfo> readSaleSerial(String goodno) {
        Cursor cursor;
        ArrayList<ShowGoodsInfo> arrayList = new ArrayList<ShowGoodsInfo>();
        if (goodno.equals("")){
            cursor = db.rawQuery("select * from garsanor_serial order by savetime desc",null);
        }
        else {
            cursor = db.rawQuery("select * from garsanor_serial  where goodno = ? order by savetime desc",new String[]{goodno});
        }
        while (cursor.moveToNext()) {
            ShowGoodsInfo showGoodsInfo = getGoodsCursor(cursor, "");
            arrayList.add(showGoodsInfo);
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Folds serialGoods into one entry per goods number, summing the counts. Because rows come
     * newest first, each entry keeps the newest row's other fields. For example, rows for A with
     * counts 2 and then 3 give one A entry with count 5.
     */
    public ArrayList<ShowGoodsInfo> readAllGoods(){
        ArrayList<ShowGoodsInfo> arrayList = new ArrayList<ShowGoodsInfo>();
        ArrayList<String> goodnoStr = new ArrayList<>();
        Cursor cursor;
        cursor = db.rawQuery("select * from serialGoods order by savetime desc",null);

        while (cursor.moveToNext()) {
            ShowGoodsInfo showGoodsInfo = getGoodsCursor(cursor, "");
            // goodnoStr grows in step with arrayList, so a goods number's position in goodnoStr is
            // also the index of its entry.
            int index = goodnoStr.indexOf(showGoodsInfo.getGoodsNo());
            if (index != -1) { //存在
                ShowGoodsInfo existShowGoodsInfo = arrayList.get(index);
                existShowGoodsInfo.setEditCountSingle(existShowGoodsInfo.getEditCountSingle() + showGoodsInfo.getEditCountSingle());
            } else {
                goodnoStr.add(showGoodsInfo.getGoodsNo());
                arrayList.add(showGoodsInfo);
            }
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Builds the upload list from the named table, grouping rows by goods number joined with
     * batch. How a row joins its group depends on its type, and rows of a type outside 0 to 5 are
     * left out. databaseName goes straight into the SQL, so it must name one of the scan tables.
     */
    public ArrayList<ShowGoodsInfo> uploadGoods(String databaseName) {
        ArrayList<ShowGoodsInfo> arrayList = new ArrayList<ShowGoodsInfo>();
        ArrayList<String> noAndBatch = new ArrayList<>();
        Cursor cursor;
        cursor = db.rawQuery("select * from "+databaseName,null);
        while (cursor.moveToNext()) {
            ShowGoodsInfo showGoodsInfo = getGoodsCursor(cursor, databaseName);
            // noAndBatch is kept parallel to arrayList, so indexOf gives the position of the first
            // entry with this goods number and batch, or -1 if there is none.
            int index = noAndBatch.indexOf(showGoodsInfo.getGoodsNo()+showGoodsInfo.getcBatch());
            // Type 0 keeps only the first row of a group in query order, and later rows of that
            // group are ignored.
            if (showGoodsInfo.getiType() == 0){
                if (index == -1){
                    arrayList.add(showGoodsInfo);
                    noAndBatch.add(showGoodsInfo.getGoodsNo()+showGoodsInfo.getcBatch());
                }
            }
            else if (showGoodsInfo.getiType() == 1 || showGoodsInfo.getiType() == 2) {
                if (index != -1) {
                    ShowGoodsInfo existShowGoods = arrayList.get(index);
                    existShowGoods.setEditCountSingle(existShowGoods.getEditCountSingle() + showGoodsInfo.getEditCountSingle());
                } else {
                    arrayList.add(showGoodsInfo);
                    noAndBatch.add(showGoodsInfo.getGoodsNo()+showGoodsInfo.getcBatch());
                }
            }
            else if (showGoodsInfo.getiType() == 3) {
                arrayList.add(showGoodsInfo);
                noAndBatch.add(showGoodsInfo.getGoodsNo()+showGoodsInfo.getcBatch());
            }
            else if (showGoodsInfo.getiType() == 4 || showGoodsInfo.getiType() == 5) {
                if (index == -1) {
                    HashMap<String, ArrayList<SerialNoModel>> batchMap = new HashMap<>();
                    ArrayList<SerialNoModel> serialNoList = new ArrayList<>();
                    SerialNoModel serialNoModel = new SerialNoModel();
                    serialNoModel.setSerialNo(showGoodsInfo.getcSN());
                    serialNoModel.setcBarcode(showGoodsInfo.getcSNBar());
                    serialNoModel.setReqNum(1);
                    serialNoList.add(serialNoModel);
                    batchMap.put(showGoodsInfo.getcBatch(), serialNoList);
                    showGoodsInfo.setBatchMap(batchMap);
                    arrayList.add(showGoodsInfo);
                    noAndBatch.add(showGoodsInfo.getGoodsNo() + showGoodsInfo.getcBatch());
                } else {
                    ShowGoodsInfo existShowGoods = arrayList.get(index);
                    HashMap<String, ArrayList<SerialNoModel>> batchMap = existShowGoods.getBatchMap();
                    // The matched key includes the batch, so this reads the list stored under the
                    // same batch as the current row.
                    ArrayList<SerialNoModel> serialNoList = batchMap.get(existShowGoods.getcBatch());

                    SerialNoModel serialNoModel = new SerialNoModel();
                    serialNoModel.setSerialNo(showGoodsInfo.getcSN());
                    serialNoModel.setcBarcode(showGoodsInfo.getcSNBar());
                    serialNoModel.setReqNum(1);
                    serialNoList.add(serialNoModel);
                }
            }
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Removes rows of the named table whose savetime or goods number equals the given text,
     * binding the same value to both. One call can therefore drop a single scan by its savetime,
     * or every row of a goods number.
     */
    public void deleteSerial(String savetime,String databaseName) {
        db.execSQL("delete from "+databaseName+" where savetime = ? or goodno = ?", new Object[]{String.valueOf(savetime), String.valueOf(savetime)});
    }

    /**
     * Deletes every row of the named table; the table itself remains.
     */
    public void clearSerial(String databaseName) {
        db.execSQL("delete from "+databaseName);
    }
}
