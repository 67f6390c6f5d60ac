/*
 * Room DAO for kiosk orders that adds period, status and sequence-id queries to the inherited
 * writes, with Room generating the code that runs them.
 */
package com.jalnovex.pointm.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jalnovex.pointm.data.pay.KioskOrderData;

import java.util.List;

@Dao
public abstract class KioskOrderDao implements BaseDao<KioskOrderData> {

    /**
     * Both bounds are inclusive and rows come newest first. For example, start 1000 and end 2000
     * return stamps 2000, 1500 and 1000 in that order.
     */
    @Query("SELECT * FROM KioskOrderData WHERE createdStamp >= :startDate and createdStamp <= :endDate ORDER BY createdStamp DESC")
    public abstract List<KioskOrderData> loadByPeriod(long startDate, long endDate);


    /**
     * Returns how many rows changed: 0 when no order has that sequence id, more than 1 if several
     * rows share it.
     */
    @Query("UPDATE KioskOrderData SET orderStatus=:status WHERE orderSeqId = :orderSeqId")
    public abstract int changeOrderStatusById(String orderSeqId,String status);

    @Query("DELETE FROM KioskOrderData")
    public abstract void deleteAll();

    @Query("SELECT * FROM KioskOrderData  ORDER BY createdStamp DESC")
    public abstract List<KioskOrderData> loadAll();

    /**
     * Returns a list because the match is not by primary key; the list is empty when nothing
     * matches.
     */
    @Query("SELECT * FROM KioskOrderData WHERE orderSeqId = :orderSeqId")
    public abstract List<KioskOrderData> loadOrderDataByOrderSeqId(String orderSeqId);
}
