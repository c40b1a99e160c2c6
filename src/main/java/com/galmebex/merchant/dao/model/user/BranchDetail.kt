/*
 * Room entity for a branch with its company, brand, location and country, stored in table
 * branch_detail. Column names come from ColumnInfo, so renaming a property does not change the
 * schema.
 */
package com.galmebex.merchant.dao.model.user

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "branch_detail")
class BranchDetail {
    /**
     * The key column is a non-null Int defaulting to 0, so every row has a distinct branch id that
     * can never be null.
     */
    @PrimaryKey
    @ColumnInfo(name = "branch_id")
    var id: Int = 0

    @ColumnInfo(name = "company_id")
    var companyId: Int? = null

    @ColumnInfo(name = "username")
    var username: String? = null

    @ColumnInfo(name = "branch_name")
    var branchName: String? = null

    @ColumnInfo(name = "branch_location")
    var branchLocation: String? = null

    @ColumnInfo(name = "branch_phone")
    var branchPhone: String? = null

    @ColumnInfo(name = "brand_logo")
    var brandLogo: String? = null

    @ColumnInfo(name = "brand_name")
    var brandName: String? = null

    @ColumnInfo(name = "map_latitude")
    var mapLatitude: Double? = null

    @ColumnInfo(name = "map_longitude")
    var mapLongitude: Double? = null

    @ColumnInfo(name = "country_name")
    var countryName: String? = null

    @ColumnInfo(name = "country_code")
    var countryCode: String? = null
}
