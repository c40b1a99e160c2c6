// Stand-in for the merchant API server (not the real service): a small HTTP server on 127.0.0.1
// that answers the routes the app calls (dao/api/ApiService.kt), working in memory on the records
// loaded from the seed file, and serving a plain placeholder picture for every image path.
package stubs.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

/** Ends a request with this HTTP code and {"message": ...}. */
internal class ApiFailure(val code: Int, message: String) : Exception(message)

internal fun fail(code: Int, message: String): Nothing = throw ApiFailure(code, message)

/** One request: its query, its JSON body and, past the token check, the branch that sent it. */
internal class ApiCall(val query: Map<String, String>, val body: JsonObject, val branch: Branch?) {
    val b: Branch get() = branch ?: fail(401, "Unauthenticated.")
    fun str(key: String): String? = body.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: query[key]
    fun int(key: String): Int? = str(key)?.toDoubleOrNull()?.toInt()
}

/**
 * The state below is public so that tests can read and change it. Requests are answered one at a
 * time while holding this object's lock; synchronize on it to change the state while it serves.
 */
class ApiStub(seed: File) {
    /** While false every answer is 503 with {"message": inactiveMessage}. */
    var appActive: Boolean
    var inactiveMessage: String
    var tokenLifetimeSeconds: Long
    val companies: MutableList<Company>
    val branches: MutableList<Branch>
    val categories: MutableList<Category>
    val tags: MutableList<Tag>
    val customers: MutableList<Customer>
    val bgOffers: MutableList<Offer>
    val standardOffers: MutableList<Offer>
    val bgGifts: MutableList<Gift>
    val stdGifts: MutableList<Gift>
    val hearts: MutableList<Heart>
    val points: MutableList<Point>
    val notifications: MutableList<Notification>
    val registrations: MutableList<Registration>
    val tickets: MutableList<Ticket>
    val tokens = mutableMapOf<String, Token>()
    /** Attachments sent with support messages, by the path the ticket names. */
    val uploads = mutableMapOf<String, ByteArray>()

    private var server: HttpServer? = null
    private val inFlight = AtomicInteger()
    private val placeholders = mutableMapOf<String, ByteArray>()

    init {
        val root = resolveDates(JsonParser.parseString(seed.readText())).asJsonObject
        appActive = root.get("app_active")?.asBoolean ?: true
        inactiveMessage = root.get("inactive_message")?.asString ?: "App status is in-active, Contact administrator"
        tokenLifetimeSeconds = root.get("token_lifetime_seconds")?.asLong ?: 3600
        companies = list(root, "companies")
        branches = list(root, "branches")
        categories = list(root, "categories")
        tags = list(root, "tags")
        customers = list(root, "customers")
        bgOffers = list(root, "bg_offers")
        standardOffers = list(root, "standard_offers")
        bgGifts = list(root, "bg_gifts")
        stdGifts = list(root, "standard_gifts")
        hearts = list(root, "hearts")
        points = list(root, "points")
        notifications = list(root, "notifications")
        registrations = list(root, "registrations")
        tickets = list(root, "tickets")
    }

    private inline fun <reified T> list(root: JsonObject, key: String): MutableList<T> =
        root.getAsJsonArray(key)?.map { gson.fromJson(it, T::class.java) }?.toMutableList() ?: mutableListOf()

    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { ex ->
            inFlight.incrementAndGet()
            try { serve(ex) } finally { ex.close(); inFlight.decrementAndGet() }
        }
        s.executor = Executors.newCachedThreadPool()
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/"
    }

    /** True while a request is being answered. */
    fun busy() = inFlight.get() > 0

    fun stop() {
        server?.let { it.stop(0); (it.executor as? ExecutorService)?.shutdownNow() }
        server = null
    }

    fun newToken(branchId: Int): String =
        UUID.randomUUID().toString().replace("-", "").also { tokens[it] = Token(it, branchId) }

    private fun live(t: Token) = System.currentTimeMillis() - t.issuedAt < tokenLifetimeSeconds * 1000

    private fun serve(ex: HttpExchange) {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val (code, type, bytes) = synchronized(this) {
            answer(ex.requestMethod, ex.requestURI.path.trimStart('/'), ex.requestURI.rawQuery, text,
                ex.requestHeaders.getFirst("Authorization"))
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun json(code: Int, body: JsonObject) =
        Triple(code, "application/json; charset=utf-8", body.toString().toByteArray())

    private fun answer(method: String, path: String, rawQuery: String?, text: String, auth: String?): Triple<Int, String, ByteArray> {
        if (!appActive) return json(503, obj("message" to inactiveMessage))
        val route = routes["$method $path"]
            ?: return (if (method == "GET") image(path) else null) ?: json(404, obj("message" to "Not found"))
        return try {
            val body = if (text.isBlank()) JsonObject()
            else runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: fail(422, "A JSON object is expected")
            val branch = if (path in open) null else auth?.removePrefix("Bearer ")?.let { tokens[it] }?.takeIf { live(it) }
                ?.let { t -> branches.find { it.id == t.branchId } } ?: fail(401, "Unauthenticated.")
            // A branch that is no longer "Active" is refused outright, whatever its token.
            if (branch != null && branch.status != "Active") fail(403, "This branch is not active.")
            json(200, route(ApiCall(query(rawQuery), body, branch)))
        } catch (e: ApiFailure) {
            json(e.code, obj("message" to e.message, "status_code" to e.code))
        } catch (e: Exception) {
            e.printStackTrace()
            json(500, obj("message" to "Something went wrong", "status_code" to 500))
        }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    /** An uploaded attachment as sent, or a 64x64 solid-colour PNG for any other image path. */
    private fun image(path: String): Triple<Int, String, ByteArray>? {
        uploads[path]?.let { return Triple(200, if (path.endsWith(".png")) "image/png" else "image/jpeg", it) }
        if (!Regex(""".+\.(png|jpe?g|gif|webp)""", RegexOption.IGNORE_CASE).matches(path)) return null
        return Triple(200, "image/png", placeholders.getOrPut(path) {
            val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            img.setRGB(0, 0, 64, 64, IntArray(64 * 64) { path.hashCode() and 0xFFFFFF or 0x404040 }, 0, 64)
            ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        })
    }

    private val open = setOf("branch_login", "refresh_token")

    private val routes: Map<String, (ApiCall) -> JsonObject> = mapOf(
        "POST branch_login" to ::login,
        "POST refresh_token" to ::refreshToken,
        "GET get_profile" to ::profile,
        "GET get_bg_offers" to { c: ApiCall -> offers(c, bgOffers, "bg_offer") },
        "GET get_standard_offers" to { c: ApiCall -> offers(c, standardOffers, "standard_offer") },
        "GET get_bg_offer_detail" to { c: ApiCall -> offerDetail(c, bgOffers, "bg_offer") },
        "GET get_standard_offer_detail" to { c: ApiCall -> offerDetail(c, standardOffers, "standard_offer") },
        "POST assign_heart" to ::assignHeart,
        "POST get_hearts" to ::getHearts,
        "POST update_heart" to ::updateHeart,
        "POST assign_standard_gift" to ::assignStandardGift,
        "POST get_standard_gifts" to { c: ApiCall -> gifts(c, stdGifts, false) },
        "POST get_bg_gifts" to { c: ApiCall -> gifts(c, bgGifts, true) },
        "POST update_gift" to ::updateGift,
        "POST assign_points" to ::assignPoints,
        "GET fetch_standard_points" to ::fetchPoints,
        "POST redeem_points" to ::redeemPoints,
        "POST revert_points" to ::revertPoints,
        "POST update_points" to ::updatePoints,
        "POST register_notification_user" to ::register,
        "GET fetch_notifications" to ::fetchNotifications,
        "POST fetch_notification_detail" to ::notificationDetail,
        "GET fetch_messages" to ::fetchMessages,
        "POST create_message" to ::createMessage,
        "POST fetch_message_details" to ::messageDetails,
        "POST update_message" to ::updateMessage,
    )

    // ---- shared look-ups and JSON shapes ----

    private fun next(ids: List<Int>) = (ids.maxOrNull() ?: 0) + 1

    private fun ok(message: String) = obj("response" to true, "message" to message, "status_code" to 200)

    private fun byQr(c: ApiCall) = c.str("qr")?.let { qr -> customers.find { it.qrCode == qr } }

    private fun userJson(id: Int) = customers.find { it.id == id }?.let { tree(it).drop("qr_code") }

    private fun companyJson(id: Int?) = companies.find { it.id == id }?.let(::tree)

    private fun bgOffer(id: Int) = bgOffers.find { it.id == id }

    private fun stdOffer(id: Int) = standardOffers.find { it.id == id }

    /** Online offers of the caller's company that the caller's branch hands out. */
    private fun liveOffer(list: List<Offer>, id: Int?, c: ApiCall) =
        list.find { it.id == id && it.companyId == c.b.companyId && it.status == "Online" && c.b.id in it.branchIds }
            ?: fail(404, "Offer not found")

    private fun sorted(items: List<JsonObject>, c: ApiCall): List<JsonObject> {
        val key = c.str("orderBy") ?: return items
        val sel = { o: JsonObject -> o.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: "" }
        val cmp = Comparator<JsonObject> { a, b ->
            val x = sel(a); val y = sel(b)
            val dx = x.toDoubleOrNull(); val dy = y.toDoubleOrNull()
            if (dx != null && dy != null) dx.compareTo(dy) else x.compareTo(y)
        }
        return items.sortedWith(if (c.str("order").equals("DESC", true)) cmp.reversed() else cmp)
    }

    private fun offerJson(o: Offer) = tree(o).drop("tag_ids", "pictures", "branch_ids", "redemption_branch_ids")
        .put("offer_category", categories.find { it.id == o.offerCategoryId }?.let(::tree))

    /** The short offer object nested in gifts, hearts and points. */
    private fun offerBrief(o: Offer?) = o?.let {
        offerJson(it).pick("id", "company_id", "offer_title", "offer_short_description", "offer_description",
            "offer_image", "standard_type", "bill_percentage", "offer_eligibility", "status")
    }

    private fun tagsJson(o: Offer, key: String) = arr(tags.filter { it.id in o.tagIds }.map { t ->
        obj("offer_tag_id" to t.id, "name" to t.name, "tag_icon" to t.tagIcon, "status" to 1,
            "offer_category_id" to t.offerCategoryId, "${key}_id" to o.id,
            "pivot" to obj("id" to t.id, "offer_tag_id" to t.id, "${key}_id" to o.id))
    })

    private fun branchesJson(ids: List<Int>, key: String, offerId: Int) =
        arr(ids.mapNotNull { id -> branches.find { it.id == id } }.map { b ->
            tree(b).drop("password").put("pivot", obj("id" to b.id, "${key}_id" to offerId, "branch_id" to b.id))
        })

    private fun giftJson(g: Gift, bg: Boolean): JsonObject {
        val o = if (bg) bgOffer(g.offerId) else stdOffer(g.offerId)
        val key = if (bg) "bg_offer" else "standard_offer"
        return tree(g).rename("offer_id", "${key}_id")
            .put("points_balance", money(g.pointsBalance))
            .put("company_id", o?.companyId)
            .apply { o?.let { offerJson(it).pick("offer_eligibility", "terms_conditions", "offer_image", "offer_description", "gift_name", "gift_image").entrySet().forEach { (k, v) -> add(k, v) } } }
            .put("company", companyJson(o?.companyId))
            .put("app_user", userJson(g.appUserId))
            .put(key, offerBrief(o))
    }

    private fun heartJson(h: Heart) = tree(h).drop("gift_ids")
        .put("company_id", bgOffer(h.bgOfferId)?.companyId)
        .put("issue_date", h.createdAt)
        .put("confirmed_status", 1)
        .put("heart_gifts", arr(h.giftIds.map { obj("gift_id" to it) }))
        .put("app_user", userJson(h.appUserId))
        .put("bg_offer", offerBrief(bgOffer(h.bgOfferId)))

    private fun pointJson(p: Point) = tree(p)
        .put("points", money(p.points))
        .put("bill_amount", money(p.billAmount))
        .put("company_id", stdOffer(p.standardOfferId)?.companyId)
        .put("app_user", userJson(p.appUserId))
        .put("standard_offer", offerBrief(stdOffer(p.standardOfferId)))

    // ---- login and tokens ----

    private fun login(c: ApiCall): JsonObject {
        val b = branches.find { it.username == c.str("username") && it.password == c.str("password") }
            ?: fail(422, "Invalid username or password")
        val company = companies.find { it.id == b.companyId }
        val data = tree(b).drop("password").put("company", company?.let(::tree))
        return obj("token" to newToken(b.id), "branch_data" to data)
    }

    /** Any token this server issued, expired or not, is traded for a new one. */
    private fun refreshToken(c: ApiCall): JsonObject {
        val old = tokens[c.str("token")] ?: fail(401, "Invalid token")
        return obj("new_token" to newToken(old.branchId), "status_code" to 200)
    }

    private fun profile(c: ApiCall): JsonObject {
        byQr(c) ?: fail(404, "Invalid QR Code")
        return ok("Valid QR Code")
    }

    // ---- offers ----

    private val typeLabels = mapOf("DISCOUNT" to "Discount Based", "POINTS" to "Points Based", "SPECIAL" to "Special Use")

    /** Filters by status, branch_id and standard_types (enum names, or the labels themselves). */
    private fun offers(c: ApiCall, list: List<Offer>, key: String): JsonObject {
        val types = c.str("standard_types")?.split(',')?.map { typeLabels[it.trim().uppercase()] ?: it.trim() }
        val data = list.filter { o ->
            o.companyId == c.b.companyId && (c.str("status")?.let { it == o.status } ?: true) &&
                (c.int("branch_id")?.let { it in o.branchIds } ?: true) && (types?.contains(o.standardType) ?: true)
        }.map { o ->
            offerJson(o).put("created_at", stamp(o.createdAt)).put("updated_at", stamp(o.updatedAt))
                .put("offer_tags", tagsJson(o, key))
        }
        val n = data.size
        val pagination = obj("count" to n, "current_page" to 1, "links" to JsonArray(), "per_page" to n,
            "total" to n, "total_pages" to 1)
        return obj("data" to arr(data), "meta" to obj("pagination" to pagination))
    }

    private fun offerDetail(c: ApiCall, list: List<Offer>, key: String): JsonObject {
        val o = list.find { it.id == c.int("id") && it.companyId == c.b.companyId } ?: fail(404, "Offer details not found")
        val data = offerJson(o).put("company", companyJson(o.companyId))
            .put("${key}_pictures", arr(o.pictures.map { obj("${key}_id" to o.id, "image_path" to it) }))
            .put("${key}_branches", branchesJson(o.branchIds, key, o.id))
            .put("${key}_redemption_branches", branchesJson(o.redemptionBranchIds, key, o.id))
            .put("${key}_tags", tagsJson(o, key))
        return obj("data" to data, "status_code" to 200, "user_gifts" to if (key == "standard_offer") JsonArray() else null)
    }

    // ---- hearts ----

    private fun collected(userId: Int, offerId: Int) =
        hearts.filter { it.appUserId == userId && it.bgOfferId == offerId && it.heartStatus == "Active" && it.matured == 0 }

    /** offer_buy active hearts of one customer and offer mature into offer_get gifts. */
    private fun mature(userId: Int, o: Offer, branchId: Int) {
        val buy = o.offerBuy ?: 0
        val group = collected(userId, o.id).sortedBy { it.id }
        if (buy <= 0 || group.size < buy) return
        val ids = (1..maxOf(1, o.offerGet ?: 1)).map {
            Gift(next(bgGifts.map { g -> g.id }), o.id, userId, branchId, giftExpiryDate = now(o.giftValidityDays * DAY),
                source = "Hearts", createdAt = now(), updatedAt = now()).also { bgGifts += it }.id
        }
        group.take(buy).forEach { it.matured = 1; it.heartStatus = "Redeemed"; it.giftIds += ids; it.updatedAt = now() }
    }

    private fun assignHeart(c: ApiCall): JsonObject {
        val user = byQr(c) ?: fail(404, "Invalid QR Code")
        val o = liveOffer(bgOffers, c.int("bg_offer_id"), c)
        val h = Heart(next(hearts.map { it.id }), o.id, user.id, c.b.id, transactionNo = c.str("transaction_no"),
            branchNote = c.str("branch_note"), createdAt = now(), updatedAt = now())
        hearts += h
        // The customer's active hearts towards this offer, this one included, before they mature.
        val count = collected(user.id, o.id).size
        mature(user.id, o, c.b.id)
        return obj("response" to true, "message" to "Heart assigned successfully", "hearts_count" to count, "heart_id" to h.id)
    }

    private fun getHearts(c: ApiCall): JsonObject {
        val statuses = c.str("heart_status")?.split(',')?.map { it.trim() }
        val found = hearts.filter { h ->
            bgOffer(h.bgOfferId)?.companyId == c.b.companyId &&
                (c.int("created_by_branch_id")?.let { it == h.createdByBranchId } ?: true) &&
                (statuses?.contains(h.heartStatus) ?: true) && (c.int("from_days")?.let { withinDays(h.updatedAt, it) } ?: true)
        }
        return obj("status_code" to 200, "data" to arr(sorted(found.map(::heartJson), c)))
    }

    private fun updateHeart(c: ApiCall): JsonObject {
        val h = hearts.find { it.id == c.int("heart_id") && bgOffer(it.bgOfferId)?.companyId == c.b.companyId }
            ?: fail(404, "Heart not found")
        // A matured heart keeps its status; its transaction number and note can still be edited.
        c.str("heart_status")?.takeIf { it != h.heartStatus }?.let {
            if (h.matured == 1) fail(422, "A matured heart can not be changed")
            if (it != "Active" && it != "Cancelled") fail(422, "Invalid heart status")
            h.heartStatus = it
        }
        c.str("transaction_no")?.let { h.transactionNo = it }
        c.str("branch_note")?.let { h.branchNote = it }
        h.updatedByBranchId = c.int("updated_by_branch_id") ?: c.b.id
        h.updatedAt = now()
        bgOffer(h.bgOfferId)?.let { mature(h.appUserId, it, c.b.id) }
        return ok("Heart updated successfully")
    }

    // ---- gifts ----

    private fun assignStandardGift(c: ApiCall): JsonObject {
        val user = byQr(c) ?: fail(404, "Invalid QR Code")
        val o = liveOffer(standardOffers, c.int("standard_offer_id"), c)
        if (o.standardType == typeLabels["POINTS"]) fail(422, "Points offers are assigned with assign_points")
        val g = Gift(next(stdGifts.map { it.id }), o.id, user.id, c.b.id, giftExpiryDate = now(o.giftValidityDays * DAY),
            posDiscountCode = c.str("pos_discount_code"), companyRemarks = c.str("company_remarks"), source = "Branch",
            createdAt = now(), updatedAt = now())
        stdGifts += g
        return obj("response" to true, "message" to "Gift assigned successfully", "data" to giftJson(g, false))
    }

    /**
     * Filters by company_id, gift_status list, qr, branch_id (gifts redeemable there),
     * redeemed_branch_id and from_days (by updated_at). For standard gifts redeemed_branch_id also
     * matches the branch that issued them (points gifts aside: their points are listed instead), so
     * the branch's log shows the gifts it handed out.
     */
    private fun gifts(c: ApiCall, list: List<Gift>, bg: Boolean): JsonObject {
        val user = byQr(c)
        val statuses = c.str("gift_status")?.split(',')?.map { it.trim() }
        val company = c.int("company_id") ?: c.b.companyId
        val found = list.filter { g ->
            val o = if (bg) bgOffer(g.offerId) else stdOffer(g.offerId)
            o != null && o.companyId == company && (statuses?.contains(g.giftStatus) ?: true) &&
                (c.str("qr") == null || user?.id == g.appUserId) &&
                (c.int("branch_id")?.let { it in o.redemptionBranchIds.ifEmpty { o.branchIds } } ?: true) &&
                (c.int("redeemed_branch_id")?.let { it == g.redeemedBranchId || (!bg && g.pointsBalance == null && it == g.issuedBranchId) } ?: true) &&
                (c.int("from_days")?.let { withinDays(g.updatedAt, it) } ?: true)
        }
        return obj("status_code" to 200, "data" to arr(sorted(found.map { giftJson(it, bg) }, c)),
            "app_user" to user?.let { userJson(it.id) })
    }

    /** Actions as EGiftAction: redeem (Valid), revert (Redeemed or Cancelled back to Valid), cancel. */
    private fun updateGift(c: ApiCall): JsonObject {
        val bg = when (c.str("type")) { "bg" -> true; "standard" -> false; else -> fail(422, "Unknown gift type") }
        val g = (if (bg) bgGifts else stdGifts).find { it.id == c.int("id") }
            ?.takeIf { (if (bg) bgOffer(it.offerId) else stdOffer(it.offerId))?.companyId == c.b.companyId }
            ?: fail(404, "Gift not found")
        when (c.str("action")) {
            null -> {}
            "redeem" -> {
                if (g.giftStatus != "Valid") fail(422, "Only a valid gift can be redeemed")
                if ((millis(g.giftExpiryDate) ?: Long.MAX_VALUE) < System.currentTimeMillis()) fail(422, "The gift has expired")
                if (g.pointsBalance != null) fail(422, "Points are redeemed with redeem_points")
                g.giftStatus = "Redeemed"; g.redeemedBranchId = c.b.id; g.redemptionDatetime = now()
            }
            // The redeeming branch stays on the gift, so the branch's log still lists it.
            "revert" -> {
                if (g.giftStatus != "Redeemed" && g.giftStatus != "Cancelled") fail(422, "Only a redeemed or cancelled gift can be reverted")
                g.giftStatus = "Valid"; g.redemptionDatetime = null
            }
            "cancel" -> {
                if (g.giftStatus != "Valid" && g.giftStatus != "Redeemed") fail(422, "This gift can not be cancelled")
                g.giftStatus = "Cancelled"
            }
            else -> fail(422, "Unknown action")
        }
        c.str("pos_discount_code")?.let { g.posDiscountCode = it }
        c.str("company_remarks")?.let { g.companyRemarks = it }
        g.updatedAt = now()
        return ok("Gift updated successfully")
    }

    // ---- points ----

    private fun assignPoints(c: ApiCall): JsonObject {
        val user = byQr(c) ?: fail(404, "Invalid QR Code")
        val o = liveOffer(standardOffers, c.int("standard_offer_id"), c)
        if (o.standardType != typeLabels["POINTS"]) fail(422, "This offer does not give points")
        val bill = c.str("bill_amount")?.toDoubleOrNull()?.takeIf { it > 0 } ?: fail(422, "The bill amount is required")
        val earned = Math.round(bill * (o.billPercentage ?: 0.0)) / 100.0
        // Points collect in the customer's one valid points gift for the offer.
        val g = stdGifts.find { it.offerId == o.id && it.appUserId == user.id && it.giftStatus == "Valid" && it.pointsBalance != null }
            ?: Gift(next(stdGifts.map { it.id }), o.id, user.id, c.b.id, giftExpiryDate = now(o.giftValidityDays * DAY),
                pointsBalance = 0.0, source = "Points", createdAt = now()).also { stdGifts += it }
        g.pointsBalance = (g.pointsBalance ?: 0.0) + earned
        g.updatedAt = now()
        val p = Point(next(points.map { it.id }), user.id, o.id, g.id, earned, bill, c.str("pos_discount_code"),
            c.str("company_remarks"), c.b.id, createdAt = now(), updatedAt = now())
        points += p
        return obj("status_code" to 200, "data" to giftJson(g, false), "points" to pointJson(p))
    }

    /** The caller's own points transactions; from_days filters by updated_at. */
    private fun fetchPoints(c: ApiCall): JsonObject {
        val found = points.filter { it.createdByBranch == c.b.id && (c.int("from_days")?.let { d -> withinDays(it.updatedAt, d) } ?: true) }
        return obj("status_code" to 200, "data" to arr(found.sortedByDescending { it.updatedAt }.map(::pointJson)))
    }

    private fun redeemPoints(c: ApiCall): JsonObject {
        val g = stdGifts.find { it.id == c.int("standard_gift_id") && it.pointsBalance != null && stdOffer(it.offerId)?.companyId == c.b.companyId }
            ?: fail(404, "Gift not found")
        val spent = c.str("points")?.toDoubleOrNull()?.takeIf { it > 0 } ?: fail(422, "Enter the points to redeem")
        if (g.giftStatus != "Valid") fail(402, "These points can not be redeemed")
        if ((g.pointsBalance ?: 0.0) < spent) fail(402, "The customer does not have enough points")
        g.pointsBalance = (g.pointsBalance ?: 0.0) - spent
        g.updatedAt = now()
        points += Point(next(points.map { it.id }), g.appUserId, g.offerId, g.id, -spent, null, c.str("pos_discount_code"),
            c.str("company_remarks"), c.b.id, type = "Redeemed", createdAt = now(), updatedAt = now())
        return ok("Points redeemed successfully")
    }

    private fun ownPoint(c: ApiCall) = points.find { it.id == c.int("id") && it.createdByBranch == c.b.id } ?: fail(404, "Transaction not found")

    /** Undoes the transaction on the gift's balance; refused (402) when that would go below zero. */
    private fun revertPoints(c: ApiCall): JsonObject {
        val p = ownPoint(c)
        if (p.status == "Reverted") fail(402, "This transaction is already reverted")
        val g = stdGifts.find { it.id == p.standardGiftId } ?: fail(404, "Gift not found")
        val balance = (g.pointsBalance ?: 0.0) - p.points
        if (balance < 0) fail(402, "The customer has already used these points")
        g.pointsBalance = balance
        g.updatedAt = now()
        p.status = "Reverted"; p.updatedByBranch = c.b.id; p.updatedAt = now()
        return ok("Points reverted successfully")
    }

    private fun updatePoints(c: ApiCall): JsonObject {
        val p = ownPoint(c)
        if (p.status == "Reverted") fail(402, "A reverted transaction can not be changed")
        c.str("pos_discount_code")?.let { p.posDiscountCode = it }
        c.str("company_remarks")?.let { p.companyRemarks = it }
        p.updatedByBranch = c.b.id; p.updatedAt = now()
        return ok("Transaction updated successfully")
    }

    // ---- notifications ----

    /** One registration per device id; a new push token or branch replaces the old one. */
    private fun register(c: ApiCall): JsonObject {
        val r = registrations.find { it.deviceId == c.str("device_id") }
            ?: Registration(next(registrations.map { it.id }), createdAt = now()).also { registrations += it }
        r.branchId = c.b.id; r.userType = c.str("user_type"); r.deviceType = c.str("device_type")
        r.appUserId = c.int("app_user_id"); r.deviceId = c.str("device_id"); r.fcmToken = c.str("fcm_token")
        r.updatedAt = now()
        return obj("response" to true, "message" to "Device registered", "notification_user" to tree(r))
    }

    private fun visible(c: ApiCall) = notifications.filter { it.branchId == null || it.branchId == c.b.id }

    private fun fetchNotifications(c: ApiCall) = obj("status_code" to 200,
        "data" to arr(visible(c).sortedByDescending { it.updatedAt }.map { tree(it).drop("branch_id").put("is_read", it.status == "Read") }))

    /** Opening a notification's detail marks it read. */
    private fun notificationDetail(c: ApiCall): JsonObject {
        val n = visible(c).find { it.id == c.int("id") } ?: fail(404, "Notification message not found")
        n.status = "Read"
        return obj("status_code" to 200, "data" to tree(n).drop("branch_id"))
    }

    // ---- support tickets ----

    private fun ownTicket(c: ApiCall) = tickets.find { it.id == c.int("subject_id") && it.branchId == c.b.id } ?: fail(404, "No Messages")

    /** Keeps a base64 attachment in memory under the path the ticket names. */
    private fun upload(c: ApiCall, name: String): String? = c.str("attachment")?.takeIf { it.isNotBlank() }?.let { data ->
        "attachments/$name.${c.str("file_type") ?: "jpg"}".also { path ->
            uploads[path] = runCatching { Base64.getMimeDecoder().decode(data) }.getOrNull() ?: fail(422, "Invalid attachment")
        }
    }

    private fun ticketRow(t: Ticket) = obj("id" to t.id, "message_type" to t.type, "subject" to t.subject,
        "message" to t.message, "status" to t.status, "is_read" to t.isRead, "created_at" to t.createdAt, "updated_at" to t.updatedAt)

    private fun messageJson(t: Ticket, m: TicketMessage) = tree(m).put("message_type", t.type)
        .put("company_id", branches.find { it.id == t.branchId }?.companyId).put("branch_id", t.branchId).put("status", t.status)

    private fun fetchMessages(c: ApiCall) = obj("status_code" to 200,
        "data" to arr(tickets.filter { it.branchId == c.b.id }.sortedByDescending { it.updatedAt }.map(::ticketRow)))

    /** Without subject_id this opens a new ticket; with one it adds the branch's message to that ticket. */
    private fun createMessage(c: ApiCall): JsonObject {
        val text = c.str("message")?.takeIf { it.isNotBlank() } ?: fail(422, "The message is required")
        if (c.str("subject_id") != null) {
            val t = ownTicket(c)
            if (t.status == "Closed") fail(422, "This ticket is closed")
            val id = next(tickets.flatMap { it.messages }.map { it.id })
            val m = TicketMessage(id, text, upload(c, "message_$id"), 0, now(), now())
            t.messages += m
            t.updatedAt = now()
            return obj("response" to true, "message" to "Message sent", "message_contents" to messageJson(t, m),
                "message_id" to id, "subject_id" to t.id.toString())
        }
        val type = c.str("message_type") ?: fail(422, "The message type is required")
        val id = next(tickets.map { it.id })
        val t = Ticket(id, c.b.id, type, c.str("subject"), text, upload(c, "ticket_$id"), createdAt = now(), updatedAt = now())
        tickets += t
        return obj("status_code" to 200, "response" to true, "message" to "Ticket created", "data" to arr(listOf(ticketRow(t))))
    }

    /** Opening a ticket marks support's answers read. */
    private fun messageDetails(c: ApiCall): JsonObject {
        val t = ownTicket(c)
        t.isRead = true
        val data = tree(t).put("company_id", branches.find { it.id == t.branchId }?.companyId)
            .put("messages", arr(t.messages.map { messageJson(t, it) }))
        return obj("status_code" to 200, "data" to data)
    }

    private fun updateMessage(c: ApiCall): JsonObject {
        val t = ownTicket(c)
        val status = c.str("status")?.takeIf { it == "Open" || it == "Closed" } ?: fail(422, "Invalid status")
        t.status = status
        t.updatedAt = now()
        return obj("data" to "Ticket status changed to $status", "response" to true, "status_code" to 200)
    }
}

/** Arguments: port (0 or none picks a free one), seed file (default stubs/seed.json). */
fun main(args: Array<String>) {
    val stub = ApiStub(File(args.getOrNull(1) ?: "stubs/seed.json"))
    println(stub.start(args.getOrNull(0)?.toIntOrNull() ?: 0))
    Thread.currentThread().join()
}
