package zhwl.com.haosenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import apputil.BaseApp;
import database.DataDao;
import model.SerialNoModel;
import model.ShowGoodsInfo;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;

/** The local scan tables, one database per login number, and the upgrade from version 2. */
public class DataDaoTest extends AppTest {
    private Context context;

    @Before
    public void loginOne() {
        context = app;
        // The login number names the database file, so this picks database "001".
        BaseApp.LOGINNO = "001";
    }

    private static ShowGoodsInfo goods(String no, String code, int type, float count, String batch, String serial) {
        ShowGoodsInfo g = new ShowGoodsInfo();
        g.setGoodsNo(no);
        g.setFirstBarcode(code);
        g.setiType(type);
        g.setEditCountSingle(count);
        g.setcBatch(batch);
        g.setcSN(serial);
        g.setcSNBar("SB" + serial);
        try {
            Thread.sleep(2); // scans a person makes never share a millisecond, the row's savetime
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return g;
    }

    private static float count(List<ShowGoodsInfo> rows) {
        // This also checks that repeats merged into a single row.
        assertEquals(1, rows.size());
        return rows.get(0).getEditCountSingle();
    }

    @Test
    public void everyTableCountsByGoodsType() {
        DataDao dao = new DataDao(context);
        // The same rules hold in all three tables. Each is checked in turn, and each ends with its
        // own five rows.
        List<BiFunction<DataDao, ShowGoodsInfo, Boolean>> adds =
                List.of(DataDao::addSerial, DataDao::addTransferSerial, DataDao::addSaleSerial);
        List<BiFunction<DataDao, String, ArrayList<ShowGoodsInfo>>> reads =
                List.of(DataDao::readSerial, DataDao::readTransferSerial, DataDao::readSaleSerial);
        for (int t = 0; t < 3; t++) {
            final int table = t;
            Function<ShowGoodsInfo, Boolean> add = g -> adds.get(table).apply(dao, g);
            Function<String, List<ShowGoodsInfo>> read = no -> reads.get(table).apply(dao, no);
            assertTrue(add.apply(goods("G0", "c0", 0, 3, "", "")));
            assertTrue(add.apply(goods("G0", "c0", 0, 5, "", "")));
            // Inbound's caller hands on the running total; the scanning screens count a repeat up by one.
            assertEquals(table == 0 ? 5 : 4, count(read.apply("G0")), 0);
            for (int type : new int[]{1, 2}) {
                // Types 1 and 2 with the same batch and no serial merge, so 1 + 1 gives one row of
                // 2.
                assertTrue(add.apply(goods("G" + type, "c" + type, type, 1, "B", "")));
                assertTrue(add.apply(goods("G" + type, "c" + type, type, 1, "B", "")));
                assertEquals(2, count(read.apply("G" + type)), 0);
            }
            for (int type : new int[]{3, 4}) {
                assertTrue(add.apply(goods("G" + type, "c" + type, type, 1, "B", "S")));
                // Types 3 and 4 are keyed by serial. A second scan of serial S is refused and
                // leaves the row as it was.
                assertFalse(add.apply(goods("G" + type, "c" + type, type, 1, "B", "S")));
                assertEquals(1, count(read.apply("G" + type)), 0);
            }
            // An empty goods number reads every row, G0 to G4.
            assertEquals(5, read.apply("").size());
        }
    }

    @Test
    public void readAllSumsPerGoodsAndDeleteTakesSavetimeOrGoodsNumber() {
        DataDao dao = new DataDao(context);
        dao.addSerial(goods("A", "a1", 0, 2, "", ""));
        dao.addSerial(goods("B", "b1", 0, 1, "", ""));
        dao.addSerial(goods("A", "a2", 0, 3, "", ""));
        Map<String, Float> sums = new HashMap<>();
        // put returning null proves there is one entry per goods number. A sums its two barcodes,
        // 2 + 3 = 5.
        for (ShowGoodsInfo g : dao.readAllGoods()) assertEquals(null, sums.put(g.getGoodsNo(), g.getEditCountSingle()));
        assertEquals(Map.of("A", 5f, "B", 1f), sums);

        // readSerial gives the newest row first, so this deletes the a2 scan of 3 and leaves a1's
        // 2.
        dao.deleteSerial(dao.readSerial("A").get(0).getStrTime(), "serialGoods");
        assertEquals(2, count(dao.readSerial("A")), 0);
        // Given a goods number instead of a savetime, every row of B is deleted.
        dao.deleteSerial("B", "serialGoods");
        assertEquals(1, dao.readSerial("").size());
    }

    @Test
    public void transferRepeatScanCountsUpOnlyItsOwnBatch() {
        DataDao dao = new DataDao(context);
        dao.addTransferSerial(goods("G1", "c1", 1, 1, "B1", ""));
        dao.addTransferSerial(goods("G1", "c1", 1, 1, "B2", ""));
        dao.addTransferSerial(goods("G1", "c1", 1, 1, "B2", ""));
        Map<String, Float> counts = new HashMap<>();
        for (ShowGoodsInfo g : dao.readTransferSerial("G1")) counts.put(g.getcBatch(), g.getEditCountSingle());
        // The batch is part of the row key, so B2's repeat counts up to 2 while B1 stays at 1.
        assertEquals(Map.of("B1", 1f, "B2", 2f), counts);
    }

    @Test
    public void uploadGroupsOneSerialEachUnderItsBatch() throws Exception {
        DataDao dao = new DataDao(context);
        dao.addSerial(goods("G5", "s1", 5, 1, "B1", "S1"));
        dao.addSerial(goods("G5", "s2", 5, 1, "B1", "S2"));
        dao.addSerial(goods("G5", "s3", 5, 1, "B2", "S3"));
        dao.addSerial(goods("G4", "s4", 4, 1, "B1", "S4"));
        Map<String, String> serials = new HashMap<>();
        for (ShowGoodsInfo g : dao.uploadGoods("serialGoods")) {
            // writeObject throws if anything the row holds is not serializable.
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(g); // as an intent or bundle does
            // There is one result per goods and batch, so each batch map has a single key, the
            // row's own batch.
            assertEquals(1, g.getBatchMap().size());
            StringBuilder s = new StringBuilder();
            for (SerialNoModel n : g.getBatchMap().get(g.getcBatch())) {
                assertEquals(1, n.getReqNum(), 0);
                s.append(n.getSerialNo()).append('/').append(n.getcBarcode()).append(' ');
            }
            // null here proves no goods and batch pair comes twice. Serials follow scan order,
            // each with the SB code goods() gave it.
            assertEquals(null, serials.put(g.getGoodsNo() + ":" + g.getcBatch(), s.toString().trim()));
        }
        assertEquals(Map.of("G5:B1", "S1/SBS1 S2/SBS2", "G5:B2", "S3/SBS3", "G4:B1", "S4/SBS4"), serials);
    }

    @Test
    public void eachLoginNumberHasItsOwnDatabase() {
        new DataDao(context).addSerial(goods("A", "a", 0, 1, "", ""));
        BaseApp.LOGINNO = "002";
        DataDao two = new DataDao(context);
        // A new DataDao after the switch opens database "002", which starts empty.
        assertTrue(two.readSerial("").isEmpty());
        two.addSerial(goods("B", "b", 0, 1, "", ""));
        BaseApp.LOGINNO = "001";
        List<ShowGoodsInfo> one = new DataDao(context).readSerial("");
        assertEquals(1, one.size());
        assertEquals("A", one.get(0).getGoodsNo());
    }

    @Test
    public void versionTwoDatabaseUpgradesToEightKeepingItsRows() {
        // The database directory may not exist before the first open.
        context.getDatabasePath("001").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("001"), null);
        old.execSQL("CREATE TABLE serialGoods (goodname varchar,goodno varchar(10),barcode varchar(15),MFGDate varchar,"
                + "batch varchar(10),serialno varchar(10),goodsXingHao varchar(15),goodsSize varchar(15),"
                + "firstBar varchar(20),secondBar varchar(20),price float,savetime varchar(13))");
        old.execSQL("insert into serialGoods values('n','OLD','bc','2017-01-02','B','S','x','L','f1','f2',2.5,'1500000000000')");
        // Version 2 makes DataDao run its upgrade path to 8 when it opens the file.
        old.setVersion(2);
        old.close();

        DataDao dao = new DataDao(context);
        ShowGoodsInfo kept = dao.readSerial("OLD").get(0);
        assertEquals("f1", kept.getFirstBarcode());
        assertEquals("B", kept.getcBatch());
        assertEquals(2.5f, kept.getEditPrice(), 0);
        assertEquals("1500000000000", kept.getStrTime());
        String code30 = "123456789012345678901234567890";
        // A 30-character code goes through whole. The old firstBar column was declared
        // varchar(20), a length SQLite never enforces.
        assertTrue(dao.addSerial(goods("NEW", code30, 4, 1, "B", "S")));
        assertEquals(code30, dao.readSerial("NEW").get(0).getFirstBarcode());
        // The transfer and sale tables exist after the upgrade, and the transfer one has a cSNBar
        // column.
        assertTrue(dao.addTransferSerial(goods("NEW", "c", 4, 1, "B", "S")));
        assertEquals("SBS", dao.readTransferSerial("NEW").get(0).getcSNBar());
        assertTrue(dao.addSaleSerial(goods("NEW", "c", 4, 1, "B", "S")));
        assertEquals(1, dao.readSaleSerial("").size());
        // Flag 0 is OPEN_READWRITE.
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(context.getDatabasePath("001").getPath(), null, 0);
        assertEquals(8, upgraded.getVersion());
        upgraded.close();
    }
}
