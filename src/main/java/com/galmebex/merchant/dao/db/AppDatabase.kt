/*
 * Room database at schema version 2 whose only table holds BranchDetail rows, read and written
 * through UserDao. A database file still at version 1 cannot open at version 2 unless the builder
 * is given MIGRATION_1_2.
 */
package com.galmebex.merchant.dao.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.galmebex.merchant.dao.model.user.BranchDetail

@Database(entities = [BranchDetail::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao

    companion object {
        // Adds the country columns to the branch table
        @JvmStatic
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both new columns are nullable, so rows that already exist read NULL for country
                // name and code after the upgrade.
                database.execSQL("ALTER TABLE branch_detail ADD COLUMN country_name TEXT default NULL");
                database.execSQL("ALTER TABLE branch_detail ADD COLUMN country_code TEXT default NULL");
            }
        }
    }
}
