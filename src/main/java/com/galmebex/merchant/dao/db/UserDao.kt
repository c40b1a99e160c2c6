/*
 * Room DAO over the branch_detail table: saves replace rows with a matching key, reads return
 * single rows, names or ids, and clearRecords empties the table.
 */
package com.galmebex.merchant.dao.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galmebex.merchant.dao.model.user.BranchDetail

@Dao
interface UserDao {
    /**
     * On a key clash, REPLACE deletes the old row and inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveBranchDetail(branchDetail: BranchDetail?)

    @Query("DELETE FROM branch_detail")
    fun clearRecords()

    /**
     * With several rows, Room returns the first one; an empty table gives null.
     */
    @Query("SELECT * FROM branch_detail")
    fun getBranchDetail(): BranchDetail?

    @Query("SELECT * FROM branch_detail WHERE `branch_id` = :bId")
    fun getBranchDetail(bId:Int): BranchDetail?

    @Query("SELECT branch_id FROM branch_detail")
    fun getUserId(): List<Int>

    /**
     * Returns null when no row has this branch_id.
     */
    @Query("SELECT branch_name from branch_detail where branch_id = :bId")
    fun getBranchName(bId:Int): String?

}
