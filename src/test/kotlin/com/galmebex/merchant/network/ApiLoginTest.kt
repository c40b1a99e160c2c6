package com.galmebex.merchant.network

import com.galmebex.merchant.Server
import com.galmebex.merchant.dao.api.ApiService
import com.galmebex.merchant.dao.model.ErrorResponse
import com.galmebex.merchant.dao.model.user.UserLoginRequest
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Log-in through the app's own ApiRetrofit and ApiService against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiLoginTest {
    private val api = Server.fresh()

    private fun login(password: String) = ApiRetrofit.createService(ApiService::class.java)
        .postLogin(UserLoginRequest().apply { username = "cedar.downtown"; this.password = password })
        .execute()

    private fun message(body: String?) = Gson().fromJson(body, ErrorResponse::class.java).message

    @Test
    fun seedBranchLogsInAndWrongPasswordGetsTheServersMessage() {
        val ok = login("secret123")
        assertEquals(200, ok.code())
        assertNotNull(api.tokens[ok.body()!!.token])
        assertEquals("Cedar Downtown", ok.body()!!.branchData!!.branchName)
        assertEquals("Cedar Coffee House", ok.body()!!.branchData!!.company!!.brandName)

        val wrong = login("wrong")
        assertEquals(422, wrong.code())
        assertEquals("Invalid username or password", message(wrong.errorBody()!!.string()))
    }

    @Test
    fun inActiveAppAnswers503WithItsMessage() {
        api.appActive = false
        val answer = login("secret123")
        assertEquals(503, answer.code())
        assertEquals(api.inactiveMessage, message(answer.errorBody()!!.string()))
    }
}
