/*
 * Builds the Room database lazily on first read of appDatabase, registering MIGRATION_1_2 so an
 * existing version-1 database is upgraded when opened.
 */
package com.galmebex.merchant.application

import android.app.Application
import androidx.room.Room
import com.galmebex.merchant.dao.db.AppDatabase

class MyApplication : Application() {

    val appDatabase: AppDatabase by lazy {
        Room.databaseBuilder(this, AppDatabase::class.java, DB_NAME)
            .addMigrations(AppDatabase.MIGRATION_1_2)
            .build()
    }

    companion object {
        const val DB_NAME = "galmebex_merchant.db"
    }
}
