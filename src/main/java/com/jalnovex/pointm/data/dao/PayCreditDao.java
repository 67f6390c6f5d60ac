/*
 * Room DAO for stored card payments that adds pruning, lookup and listing queries to the inherited
 * writes.
 */
package com.jalnovex.pointm.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jalnovex.pointm.data.pay.PayCreditData;

import java.util.List;

@Dao
public abstract class PayCreditDao  implements BaseDao<PayCreditData> {

    /**
     * The comparison is strict, so a row stamped exactly at the cutoff stays. Returns the number
     * of rows removed.
     */
    @Query("DELETE FROM PayCreditData WHERE createdStamp < :createdStamp")
    public abstract int deleteOldPays(long createdStamp);

    /**
     * Compares payType as text and leaves out rows equal to '2'. Rows matching the approval number
     * come highest id first.
     */
    @Query("SELECT * FROM PayCreditData WHERE payType != '2' and authNumber = :authNumber ORDER BY id DESC")
    public abstract List<PayCreditData> loadPayByAuthNumber(String authNumber);

    @Query("DELETE FROM PayCreditData")
    public abstract void deleteAll();

    /**
     * Rows come highest id first.
     */
    @Query("SELECT * FROM PayCreditData  ORDER BY id DESC")
    public abstract List<PayCreditData> loadAll();

}
