/*
 * Caches two question lists in a local SQLite database: a hot table, and a mine table that also
 * keeps a status column. Hot and Mine only pass their own table name to COM. COM reads rows into
 * Item379 objects, deletes a table's rows, or saves a batch through insertOrReplace inside
 * qa.transaction. A single static QaSql, built from the application object, serves every call.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;

import net.zenvotro.winbase.utils.StrBuilder;
import net.zenvotro.winbase.utils.Utils;
import net.zenvotro.winbase.utils.sql.SQLiteHelper;
import net.zenvotro.winbase.utils.sql.VoidCallable;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Item379;

public class QaDb {

    private static final String DB_NAME = "qa";
    private static final String TABLE_HOT = "qa_hot";
    private static final String TABLE_MINE = "qa_mine";

    private static QaSql qa = new QaSql();

    private static class QaSql extends SQLiteHelper {
        public QaSql() {
            // Version 4. Both first creation and an upgrade drop the two tables and recreate them,
            // so cached rows are discarded, not migrated.
            super(WinCRMApp.getApplication(), DB_NAME, null, 4);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            dropAndCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAndCreate(db);
        }

        private void dropAndCreate(SQLiteDatabase db) {
            db.execSQL("drop table if exists "+TABLE_HOT);
            db.execSQL("drop table if exists "+TABLE_MINE);

            // itemid is the primary key, so each table holds at most one row per item id.
            String sql_hot = StrBuilder.build("create table ", TABLE_HOT, " (itemid varchar(128) primary key, title text )");
            db.execSQL(sql_hot);

            String sql_mine = StrBuilder.build("create table ", TABLE_MINE, " (itemid varchar(128) primary key, title text, status varchar(8) )");
            db.execSQL(sql_mine);
        }
    }

    public static class Hot {
        public static ArrayList<Item379> selectAll() {
            return COM.selectAll(TABLE_HOT);
        }
        public static void deleteAll() {
            COM.deleteAll(TABLE_HOT);
        }
        public static void saveAll(final Collection<Item379> items) {
            COM.saveAll(TABLE_HOT, items);
        }
    }

    public static class Mine {
        public static ArrayList<Item379> selectAll() {
            return COM.selectAll(TABLE_MINE);
        }
        public static void deleteAll() {
            COM.deleteAll(TABLE_MINE);
        }
        public static void saveAll(final Collection<Item379> items) {
            COM.saveAll(TABLE_MINE, items);
        }
    }

    public static class COM {
        public static ArrayList<Item379> selectAll(String table) {
            // Only the id and title are filled, plus status for the mine table; every other
            // Item379 field keeps its default.
            ArrayList<Item379> items = new ArrayList<Item379>(64);
            Cursor c = qa.queryTable(table);
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("itemid"));
                String title = c.getString(c.getColumnIndex("title"));
                Item379 item = new Item379();
                item.itemId = id;
                item.title = title;
                // The hot table has no status column, where getColumnIndex would return -1, so
                // status is read only for the mine table.
                if (isMine(table)) {
                    String status = c.getString(c.getColumnIndex("status"));
                    item.status = status;
                }
                items.add(item);
            }
            c.close();
            return items;
        }

        private static boolean isMine(String table) {
            return Utils.equal(TABLE_MINE, table);
        }

        public static void deleteAll(String table) {
            qa.delete(table);
        }

        private static void save(String table, Item379 item) {
            // Only the columns created in dropAndCreate are written; status is added just for the
            // mine table.
            ContentValues values = new ContentValues(2);
            values.put("itemid", item.itemId);
            values.put("title", item.title);
            if (isMine(table)) {
                values.put("status", item.status);
            }
            qa.insertOrReplace(table, values);
        }

        public static void saveAll(final String table, final Collection<Item379> items) {
            // An empty collection returns without starting a transaction.
            if (Utils.isEmpty(items)) {
                return;
            }

            // Every item in the batch is saved inside the single VoidCallable passed to
            // qa.transaction.
            qa.transaction(new VoidCallable() {
                @Override
                public void call() throws Exception {
                    for (Item379 item : items) {
                        save(table, item);
                    }
                }
            });
        }
    }
}
