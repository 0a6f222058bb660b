/*
 * Creates and migrates the local SQLite database, whose file name is BaseApp.LOGINNO, at schema
 * version 8. For a new file, onCreate builds the three tables serialGoods, calbevia_serial and
 * garsanor_serial directly in their current 15-column layout. For an existing file, onUpgrade
 * walks from the stored version up to 8 one step at a time. From version 2 onward, those steps
 * bring the tables to the same layout onCreate builds. A schema change therefore needs a new
 * onCreate statement, a new upgrade branch and a raised version number.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import apputil.BaseApp;

public class SqliteHelper extends SQLiteOpenHelper {
	Context context;

	public SqliteHelper(Context context) {
		// The number 8 is the schema version. When a stored database has a lower version,
		// onUpgrade runs with that version as oldVersion and 8 as newVersion.
		super(context, BaseApp.LOGINNO, null, 8);
		this.context = context;
	}

	// 本地库表如果有变化   更新数据库版本号
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("创建数据库","创建数据库");
			db.execSQL("CREATE TABLE serialGoods (goodname varchar,goodno varchar(10),barcode varchar(15),MFGDate varchar," +
					"batch varchar(10),serialno varchar(10),goodsXingHao varchar(15),goodsSize varchar(15),firstBar varchar(30)," +
					"secondBar varchar(30),price float,savetime varchar(13),singleCount float,itype int,serialBar varchar(20))");
			db.execSQL("CREATE TABLE calbevia_serial (goodname varchar,goodno varchar(10),barcode varchar(15),MFGDate varchar," +
					"batch varchar(10),serialno varchar(10),goodsXingHao varchar(15),goodsSize varchar(15),firstBar varchar(30)," +
					"secondBar varchar(30),price float,savetime varchar(13),singleCount float,itype int,serialBar varchar(20))");
			db.execSQL("CREATE TABLE garsanor_serial (goodname varchar,goodno varchar(10),barcode varchar(15),MFGDate varchar," +
					"batch varchar(10),serialno varchar(10),goodsXingHao varchar(15),goodsSize varchar(15),firstBar varchar(30)," +
					"secondBar varchar(30),price float,savetime varchar(13),singleCount float,itype int,serialBar varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each pass applies the change that moves the schema from version to version+1. For
		// example, going from 5 to 8 runs the 5, 6 and 7 branches in that order. A version with no
		// branch, such as 1, just advances.
		int version = oldVersion;
		while (version < newVersion) {
			if (version == 2) {
				db.execSQL(
						"alter table serialGoods add singleCount float");
				db.execSQL(
						"alter table serialGoods add itype int");
			} else if(version == 3){
				// SQLite's ALTER TABLE cannot change a column's declared type, so the table is
				// rebuilt instead: rename, recreate, copy, drop. The copy uses select *, which
				// relies on the old and new tables having the same column count and order.
				db.execSQL(
						"alter table serialGoods rename to _temp_serialGoods");
				db.execSQL("CREATE TABLE serialGoods (goodname varchar,goodno varchar(10),barcode varchar(15),MFGDate varchar"
						+ ",batch varchar(10),serialno varchar(10),goodsXingHao varchar(15),goodsSize varchar(15),firstBar varchar(20),"
						+ "secondBar varchar(20),price float,savetime varchar(13),singleCount float,itype int)");
					db.execSQL("insert into serialGoods select * from _temp_serialGoods");
				db.execSQL("drop table _temp_serialGoods");
			}else if(version == 4){
				// Tables created at this step have no serialBar column. The version 5 step adds it
				// to calbevia_serial, and the version 6 step adds it to garsanor_serial.
				db.execSQL("CREATE TABLE calbevia_serial (goodname varchar,goodno varchar(10),barcode varchar(15),MFGDate varchar"
						+ ",batch varchar(10),serialno varchar(10),goodsXingHao varchar(15),goodsSize varchar(15),firstBar varchar(20),"
						+ "secondBar varchar(20),price float,savetime varchar(13),singleCount float,itype int)");
					db.execSQL("CREATE TABLE garsanor_serial (goodname varchar,goodno varchar(10),barcode varchar(15),MFGDate varchar"
						+ ",batch varchar(10),serialno varchar(10),goodsXingHao varchar(15),goodsSize varchar(15),firstBar varchar(20),"
						+ "secondBar varchar(20),price float,savetime varchar(13),singleCount float,itype int)");
			}else if(version == 5){
				db.execSQL(
						"alter table calbevia_serial add serialBar varchar(20)");
			}else if(version == 6){
				db.execSQL(
						"alter table serialGoods add serialBar varchar(20)");
				db.execSQL(
						"alter table garsanor_serial add serialBar varchar(20)");
			}else if (version == 7) {
				// Rebuilds all three tables so that firstBar and secondBar are varchar(30) and
				// serialBar stays last. Each table uses its own temporary name, so the three
				// rename-copy-drop sequences do not collide.
				db.execSQL("alter table serialGoods rename to _temp_serialGoods");
				db.execSQL("CREATE TABLE serialGoods (goodname varchar,goodno varchar(10),barcode varchar(15),MFGDate varchar"
						+ ",batch varchar(10),serialno varchar(10),goodsXingHao varchar(15),goodsSize varchar(15),firstBar varchar(30),"
						+ "secondBar varchar(30),price float,savetime varchar(13),singleCount float,itype int,serialBar varchar(20))");
				db.execSQL("insert into serialGoods select * from _temp_serialGoods");
				db.execSQL("drop table _temp_serialGoods");

				db.execSQL("alter table calbevia_serial rename to _temp_calbevia_serial");
				db.execSQL("CREATE TABLE calbevia_serial (goodname varchar,goodno varchar(10),barcode varchar(15),MFGDate varchar"
						+ ",batch varchar(10),serialno varchar(10),goodsXingHao varchar(15),goodsSize varchar(15),firstBar varchar(30),"
						+ "secondBar varchar(30),price float,savetime varchar(13),singleCount float,itype int,serialBar varchar(20))");
				db.execSQL("insert into calbevia_serial select * from _temp_calbevia_serial");
				db.execSQL("drop table _temp_calbevia_serial");

				db.execSQL("alter table garsanor_serial rename to _temp_garsanor_serial");
				db.execSQL("CREATE TABLE garsanor_serial (goodname varchar,goodno varchar(10),barcode varchar(15),MFGDate varchar"
						+ ",batch varchar(10),serialno varchar(10),goodsXingHao varchar(15),goodsSize varchar(15),firstBar varchar(30),"
						+ "secondBar varchar(30),price float,savetime varchar(13),singleCount float,itype int,serialBar varchar(20))");
				db.execSQL("insert into garsanor_serial select * from _temp_garsanor_serial");
				db.execSQL("drop table _temp_garsanor_serial");
			}
			// Advancing after the branch is what chains the steps. The loop stops once version
			// reaches newVersion.
			version++;
		}
	}

}
