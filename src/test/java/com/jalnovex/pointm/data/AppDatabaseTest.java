/*
 * Robolectric tests of the AppDatabase DAOs for the kiosk order book and card payments, plus a
 * check that a version-2 database file is upgraded without losing rows. The database comes from
 * AppDatabase.getInstance, so the table tests empty their table before inserting. The migration
 * test closes the instance and changes its file through raw SQLite, then reopens it so the upgrade
 * runs on that file.
 */
package com.jalnovex.pointm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.jalnovex.pointm.data.dao.KioskOrderDao;
import com.jalnovex.pointm.data.dao.PayCreditDao;
import com.jalnovex.pointm.data.pay.KioskOrderData;
import com.jalnovex.pointm.data.pay.PayCreditData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private static KioskOrderData order(String seqId, long stamp) {
        KioskOrderData data = new KioskOrderData();
        data.orderSeqId = seqId;
        data.createdStamp = stamp;
        // Each order's JSON holds its own sequence id, so a loaded row can be matched to its
        // insert.
        data.jsonData = "{\"seq\":\"" + seqId + "\"}";
        return data;
    }

    @Test
    public void orderBookSavesFindsChangesAndDeletes() {
        KioskOrderDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).kioskOrderDao();
        dao.deleteAll();
        // insert returns the new row's id, which the lookup below must give back.
        long rowId = dao.insert(order("A1", 1000));
        dao.insert(order("A2", 2000));
        dao.insert(order("A3", 3000));

        List<KioskOrderData> found = dao.loadOrderDataByOrderSeqId("A1");
        assertEquals(1, found.size());
        assertEquals(rowId, found.get(0).id);
        assertEquals("O", found.get(0).orderStatus);
        assertEquals("{\"seq\":\"A1\"}", found.get(0).jsonData);

        // Both ends count, and the newest comes first: A2 (2000) and A3 (3000) are in, A1 (1000)
        // is out.
        List<KioskOrderData> period = dao.loadByPeriod(2000, 3000);
        assertEquals(2, period.size());
        assertEquals("A3", period.get(0).orderSeqId);
        assertEquals("A2", period.get(1).orderSeqId);

        // The argument is matched against orderSeqId: A2 changes one row, while A1's row id as
        // text changes none.
        assertEquals(1, dao.changeOrderStatusById("A2", "C"));
        assertEquals(0, dao.changeOrderStatusById(String.valueOf(rowId), "C"));
        assertEquals("C", dao.loadOrderDataByOrderSeqId("A2").get(0).orderStatus);

        dao.deleteAll();
        assertTrue(dao.loadAll().isEmpty());
    }

    @Test
    public void paymentsFoundByApprovalNumberAndOldOnesDeleted() {
        PayCreditDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).payDao();
        dao.deleteAll();
        PayCreditData old = new PayCreditData();
        old.Authno = "30001111";
        old.AmountNum = "1000";
        old.createdStamp = 100;
        dao.insert(old);
        PayCreditData recent = new PayCreditData();
        recent.Authno = "30002222";
        recent.AmountNum = "2500";
        recent.createdStamp = 500;
        dao.insert(recent);

        List<PayCreditData> found = dao.loadPayByAuthNumber("30002222");
        assertEquals(1, found.size());
        assertEquals("2500", found.get(0).AmountNum);

        // Only payments stamped before 500 go: 100 is deleted and 500 is kept.
        assertEquals(1, dao.deleteOldPays(500));
        assertTrue(dao.loadPayByAuthNumber("30001111").isEmpty());
        assertEquals(1, dao.loadAll().size());
    }

    /** An update finds the version 2 database (with its ItemData table) and keeps its rows. */
    @Test
    public void version2DatabaseIsMigrated() {
        Context app = RuntimeEnvironment.getApplication();
        // Closed so the next getInstance opens the file anew.
        AppDatabase.getInstance(app).close();
        AppDatabase.getInstance(app).kioskOrderDao().insert(order("V2", 500));
        // Closed again so the file can be changed directly.
        AppDatabase.getInstance(app).close();
        // Flag 0 is OPEN_READWRITE.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("table_db").getPath(), null, 0);
        db.execSQL("CREATE TABLE ItemData (id INTEGER PRIMARY KEY)");
        // A user version of 2, together with the ItemData table, makes the next open run the
        // upgrade from version 2.
        db.setVersion(2);
        db.close();
        assertEquals(500, AppDatabase.getInstance(app).kioskOrderDao().loadOrderDataByOrderSeqId("V2").get(0).createdStamp);
    }
}
