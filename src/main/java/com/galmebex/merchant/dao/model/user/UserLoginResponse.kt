package com.galmebex.merchant.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.company.Company

class UserLoginResponse {
    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("branch_data")
    @Expose
    var branchData: BranchData? = null

    /**
     * The login's branch fields. It is not BranchDetail: that Room row has a non-null id and no
     * company, and the login refuses a response without ids.
     */
    class BranchData {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("company_id")
        @Expose
        var companyId: Int? = null

        @SerializedName("username")
        @Expose
        var username: String? = null

        @SerializedName("branch_name")
        @Expose
        var branchName: String? = null

        @SerializedName("branch_location")
        @Expose
        var branchLocation: String? = null

        @SerializedName("branch_phone")
        @Expose
        var branchPhone: String? = null

        @SerializedName("map_latitude")
        @Expose
        var mapLatitude: Double? = null

        @SerializedName("map_longitude")
        @Expose
        var mapLongitude: Double? = null

        @SerializedName("company")
        @Expose
        var company: Company? = null
    }
}
