/*
 * Logs in through the app's real Retrofit setup and checks the results against the server state
 * from Server.fresh(). That state holds the issued tokens and an appActive switch, which the tests
 * read and flip. login sends a UserLoginRequest for one fixed username and runs postLogin
 * synchronously, so each assertion sees a finished response. message parses an error body into
 * ErrorResponse with Gson. A separate test starts its own HttpServer and calls it through the
 * small Probe interface to check that ApiRetrofit's client can run two calls at once.
 */
package com.galmebex.merchant.network

import com.galmebex.merchant.Server
import com.galmebex.merchant.dao.api.ApiService
import com.galmebex.merchant.dao.model.ErrorResponse
import com.galmebex.merchant.dao.model.user.UserLoginRequest
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Log-in through the app's own ApiRetrofit and ApiService against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiLoginTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server state.
     * Setting appActive to false in one test does not carry into the others.
     */
    private val api = Server.fresh()

    /**
     * execute() blocks until the response arrives. A non-2xx code does not throw: it returns a
     * Response whose body() is null and whose errorBody() holds the server's JSON, and the failure
     * tests read that.
     */
    private fun login(password: String) = ApiRetrofit.createService(ApiService::class.java)
        .postLogin(UserLoginRequest().apply { username = "cedar.downtown"; this.password = password })
        .execute()

    /**
     * Expects a JSON object with a message field, as sent in the 422 and 503 error bodies.
     */
    private fun message(body: String?) = Gson().fromJson(body, ErrorResponse::class.java).message

    @Test
    fun seedBranchLogsInAndWrongPasswordGetsTheServersMessage() {
        val ok = login("secret123")
        assertEquals(200, ok.code())
        // The token must be a key in the server's token map, which proves this login issued it.
        assertNotNull(api.tokens[ok.body()!!.token])
        assertEquals("Cedar Downtown", ok.body()!!.branchData!!.branchName)
        assertEquals("Cedar Coffee House", ok.body()!!.branchData!!.company!!.brandName)

        val wrong = login("wrong")
        // A wrong password gives 422, not 401 or 200. The error body can be read only once, so it
        // is read straight into message.
        assertEquals(422, wrong.code())
        assertEquals("Invalid username or password", message(wrong.errorBody()!!.string()))
    }

    @Test
    fun aSlowCallDoesNotHoldUpAnother() {
        val arrived = CountDownLatch(1)
        val release = CountDownLatch(1)
        // Port 0 lets the system pick a free port, which is read back from server.address. The
        // cached thread pool lets /slow block one server thread while /fast is served on another,
        // so any delay the test sees comes from the client side.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            // The handler signals that the request arrived, then waits up to 10 s for release. A
            // length of -1 sends the 204 with no body.
            createContext("/slow") { arrived.countDown(); release.await(10, TimeUnit.SECONDS); it.sendResponseHeaders(204, -1); it.close() }
            createContext("/fast") { it.sendResponseHeaders(204, -1); it.close() }
            start()
        }
        val base = "http://127.0.0.1:${server.address.port}"
        val probe = ApiRetrofit.createService(Probe::class.java)
        val slow = Executors.newSingleThreadExecutor().submit<Int> { probe.get("$base/slow").execute().code() }
        // Waiting for arrived makes sure the slow call is really in flight before the fast one
        // starts. Without it, the fast call could win just by starting first.
        assertTrue(arrived.await(5, TimeUnit.SECONDS))
        val fast = Executors.newSingleThreadExecutor().submit<Int> { probe.get("$base/fast").execute().code() }
        // The slow call is still held here. If the client ran calls one after another, this get
        // would time out after 5 s.
        assertEquals(204, fast.get(5, TimeUnit.SECONDS))
        // The slow call is released only after the fast result has been checked, and then it must
        // finish with 204 too.
        release.countDown()
        assertEquals(204, slow.get(5, TimeUnit.SECONDS))
        server.stop(0)
    }

    private interface Probe {
        @GET
        fun get(@Url url: String): Call<ResponseBody>
    }

    @Test
    fun inActiveAppAnswers503WithItsMessage() {
        // With the switch off, even the right password gets 503, and the body carries the server's
        // inactiveMessage.
        api.appActive = false
        val answer = login("secret123")
        assertEquals(503, answer.code())
        assertEquals(api.inactiveMessage, message(answer.errorBody()!!.string()))
    }
}
