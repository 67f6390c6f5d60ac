/*
 * Room database with two tables, KioskOrderData and PayCreditData, reached through one shared
 * instance that getInstance builds lazily under the class lock. Callers take the two DAOs from
 * that instance. close clears the shared reference so a later getInstance opens a new one, and
 * MIGRATION_2_3 runs when a version 2 file is opened.
 */
package com.jalnovex.pointm.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jalnovex.pointm.data.dao.KioskOrderDao;
import com.jalnovex.pointm.data.dao.PayCreditDao;
import com.jalnovex.pointm.data.pay.KioskOrderData;
import com.jalnovex.pointm.data.pay.PayCreditData;

@Database(entities = { KioskOrderData.class, PayCreditData.class}, version = 3, exportSchema =false)
public abstract class AppDatabase extends RoomDatabase  {
    public abstract PayCreditDao payDao();
    public abstract KioskOrderDao kioskOrderDao();
    private static AppDatabase instance;

    public static synchronized AppDatabase getInstance(Context context) {
        if(instance == null) {

            // The application context keeps the singleton from holding an activity. TRUNCATE
            // journaling, instead of write-ahead logging, keeps committed data in the one database
            // file. Main-thread queries are allowed, so DAO calls may run on the UI thread.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class,"table_db").setJournalMode(JournalMode.TRUNCATE).allowMainThreadQueries().addMigrations(MIGRATION_2_3).build();;
        }
        return instance;
    }

    /** The next getInstance builds the database anew (backupDb closes it). */
    @Override
    public void close() {
        super.close();
        // This is the same lock that static synchronized getInstance uses. The identity check
        // stops a close on an older instance from clearing a newer one.
        synchronized (AppDatabase.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }



    // The only migration registered, so a version 2 file reaches version 3 by adding one nullable
    // text column.
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ItemData ADD COLUMN sticker1 text");
        }
    };
}
