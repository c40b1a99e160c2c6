// Stand-in for the merchant API server (not the real service): the in-memory records that the seed
// file fills, with the date and JSON helpers the server uses.
package stubs.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Every field is written in snake_case on the wire (branchName -> branch_name, isRead -> is_read).
// All constructor parameters have defaults, so Gson builds the records through the no-arg
// constructor and keeps the defaults for keys the seed leaves out.

class Company(var id: Int = 0, var brandName: String? = null, var brandLogo: String? = null)

class Branch(
    var id: Int = 0, var companyId: Int = 0, var username: String = "", var password: String = "",
    var branchName: String? = null, var branchLocation: String? = null, var branchPhone: String? = null,
    var branchDescription: String? = null, var mapLatitude: Double? = null, var mapLongitude: Double? = null,
    var countryName: String? = null, var countryCode: String? = null, var status: String = "Active"
)

class Customer(
    var id: Int = 0, var qrCode: String = "", var firstName: String? = null, var lastName: String? = null,
    var galmebexScore: String? = null
)

class Category(var id: Int = 0, var name: String? = null, var categoryIcon: String? = null)

class Tag(var id: Int = 0, var name: String? = null, var tagIcon: String? = null, var offerCategoryId: Int = 0)

/** A heart (background) offer or a standard offer; standardType holds the label, e.g. "Points Based". */
class Offer(
    var id: Int = 0, var companyId: Int = 0, var offerTitle: String? = null,
    var offerShortDescription: String? = null, var offerDescription: String? = null,
    var termsConditions: String? = null, var offerImage: String? = null,
    var standardType: String? = null, var billPercentage: Double? = null, var offerEligibility: String? = null,
    var giftName: String? = null, var giftImage: String? = null, var giftValidityDays: Int = 30,
    var offerBuy: Int? = null, var offerGet: Int? = null, var callOption: Int = 0,
    var fbShareLimit: Int = 0, var emailShareLimit: Int = 0, var status: String = "Online",
    var startDatetime: String? = null, var endDatetime: String? = null,
    var createdAt: String? = null, var updatedAt: String? = null, var offerCategoryId: Int? = null,
    var tagIds: MutableList<Int> = mutableListOf(), var pictures: MutableList<String> = mutableListOf(),
    var branchIds: MutableList<Int> = mutableListOf(), var redemptionBranchIds: MutableList<Int> = mutableListOf()
)

/** A customer's gift from a heart offer (bgGifts) or a standard offer (stdGifts); points gifts carry a balance. */
class Gift(
    var id: Int = 0, var offerId: Int = 0, var appUserId: Int = 0, var issuedBranchId: Int? = null,
    var redeemedBranchId: Int? = null, var giftStatus: String = "Valid", var giftExpiryDate: String? = null,
    var redemptionDatetime: String? = null, var posDiscountCode: String? = null, var companyRemarks: String? = null,
    var pointsBalance: Double? = null, var source: String? = null, var createdAt: String? = null,
    var updatedAt: String? = null
)

class Heart(
    var id: Int = 0, var bgOfferId: Int = 0, var appUserId: Int = 0, var createdByBranchId: Int = 0,
    var updatedByBranchId: Int? = null, var heartStatus: String = "Active", var matured: Int = 0,
    var transactionNo: String? = null, var branchNote: String? = null, var heartSource: String = "Branch",
    var giftIds: MutableList<Int> = mutableListOf(), var createdAt: String? = null, var updatedAt: String? = null
)

/** A points transaction: positive when assigned, negative when redeemed. */
class Point(
    var id: Int = 0, var appUserId: Int = 0, var standardOfferId: Int = 0, var standardGiftId: Int = 0,
    var points: Double = 0.0, var billAmount: Double? = null, var posDiscountCode: String? = null,
    var companyRemarks: String? = null, var createdByBranch: Int = 0, var updatedByBranch: Int? = null,
    var status: String = "Active", var type: String = "Assigned", var createdAt: String? = null,
    var updatedAt: String? = null
)

/** A notification for one branch, or for every branch when branchId is null. */
class Notification(
    var id: Int = 0, var branchId: Int? = null, var title: String? = null, var message: String? = null,
    var status: String = "Unread", var createdAt: String? = null, var updatedAt: String? = null
)

class Registration(
    var id: Int = 0, var branchId: Int = 0, var userType: String? = null, var deviceType: String? = null,
    var appUserId: Int? = null, var deviceId: String? = null, var fcmToken: String? = null,
    var createdAt: String? = null, var updatedAt: String? = null
)

class TicketMessage(
    var id: Int = 0, var message: String? = null, var attachment: String? = null, var sentByAdmin: Int = 0,
    var createdAt: String? = null, var updatedAt: String? = null
)

/** A support ticket; isRead turns false when support answers and true when the branch opens it. */
class Ticket(
    var id: Int = 0, var branchId: Int = 0, var type: String? = null, var subject: String? = null,
    var message: String? = null, var attachment: String? = null, var status: String = "Open",
    var isRead: Boolean = true, var createdAt: String? = null, var updatedAt: String? = null,
    var messages: MutableList<TicketMessage> = mutableListOf()
)

class Token(val value: String, val branchId: Int, var issuedAt: Long = System.currentTimeMillis())

internal const val DATE = "yyyy-MM-dd HH:mm:ss"
internal const val DAY = 86_400_000L

internal val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

internal fun now(offsetMs: Long = 0): String = SimpleDateFormat(DATE, Locale.US).format(Date(System.currentTimeMillis() + offsetMs))

internal fun millis(date: String?): Long? = date?.let { runCatching { SimpleDateFormat(DATE, Locale.US).parse(it).time }.getOrNull() }

internal fun withinDays(date: String?, days: Int): Boolean =
    (millis(date) ?: 0L) >= System.currentTimeMillis() - days * DAY

private val relative = Regex("""now(?:([+-]\d+)([smhd]))?""")

/** Seed dates may be written relative to the start, e.g. "now", "now-3h", "now+30d". */
internal fun resolveDates(e: JsonElement): JsonElement = when {
    e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, resolveDates(v)) } }
    e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(resolveDates(it)) } }
    e.isJsonPrimitive && e.asJsonPrimitive.isString -> relative.matchEntire(e.asString)?.let { m ->
        val unit = mapOf("s" to 1000L, "m" to 60_000L, "h" to 3_600_000L, "d" to DAY)[m.groupValues[2]] ?: 0L
        JsonPrimitive(now((m.groupValues[1].toLongOrNull() ?: 0L) * unit))
    } ?: e
    else -> e
}

internal fun tree(o: Any): JsonObject = gson.toJsonTree(o).asJsonObject

/** Adds a member unless the value is null (the app's Gson leaves absent keys null anyway). */
internal fun JsonObject.put(key: String, v: Any?): JsonObject =
    apply { if (v != null) add(key, if (v is JsonElement) v else gson.toJsonTree(v)) }

internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().also { o -> pairs.forEach { (k, v) -> o.put(k, v) } }

internal fun arr(items: List<JsonElement>): JsonArray = JsonArray().also { a -> items.forEach(a::add) }

internal fun JsonObject.drop(vararg keys: String): JsonObject = apply { keys.forEach { remove(it) } }

internal fun JsonObject.pick(vararg keys: String): JsonObject = JsonObject().also { o -> keys.forEach { k -> get(k)?.let { o.add(k, it) } } }

internal fun JsonObject.rename(from: String, to: String): JsonObject = apply { remove(from)?.let { add(to, it) } }

/** Amounts travel as decimal strings, the way the app's models hold them. */
internal fun money(d: Double?): String? = d?.let { String.format(Locale.US, "%.2f", it) }

/** The object form of a timestamp used in the offer lists (CreatedAt / UpdatedAt models). */
internal fun stamp(date: String?): JsonObject? =
    date?.let { obj("date" to "$it.000000", "timezone_type" to 3, "timezone" to TimeZone.getDefault().id) }
