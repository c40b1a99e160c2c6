/*
 * Combines network state, string lookup and credential callbacks with access to the database,
 * preferences, device id, assets and content resolver. The device id is declared nullable even
 * though DataManager returns a non-null String.
 */
package com.galmebex.merchant.helper.mvp

import android.content.ContentResolver
import android.content.res.AssetManager
import com.galmebex.merchant.dao.db.AppDatabase
import com.galmebex.merchant.dao.preferences.SharedPreferenceManager

interface IDataManager : INetworkManager, IStringRes, ICredentialCallback {

    val appDatabase: AppDatabase

    val sharedPreferenceManager: SharedPreferenceManager

    val appUniqueId: String?

    val assetManager: AssetManager

    val appContentResolver: ContentResolver
}
