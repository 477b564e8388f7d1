// A stand-in for the app's backend server, in memory, for tests and the local device:
// the HTTP JSON API the app calls (paths, bearer auth, JSON shapes), served by the JDK's HttpServer
// on 127.0.0.1. State and rules live in Accounts.kt, place search in Places.kt. The device keeps the state in a file.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

/** [saved]: a file the state is read from at the start (when it exists) and written to by [stop]; none by default. */
class Backend(
    port: Int = 0, stepMs: Long = 4_000, private val clock: () -> Long = System::currentTimeMillis, private val saved: File? = null,
) {
    private val store = saved?.takeIf { it.isFile }?.let { f -> ObjectInputStream(f.inputStream()).use { it.readObject() as Store } }
        ?: Store(stepMs)
    private val places = Places.load()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { handle(it) }
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): Backend = apply { server.start() }
    fun stop() {
        server.stop(0)
        saved?.let { f -> f.parentFile?.mkdirs(); synchronized(store) { ObjectOutputStream(f.outputStream()).use { it.writeObject(store) } } }
    }

    /** The last one-time code sent to [phone] (what the SMS would carry). */
    fun lastCode(phone: String): String? = synchronized(store) { store.lastCodes[phone] }

    /** The account signed in with [phone], brought up to the current time, or null. */
    fun user(phone: String): Account? = synchronized(store) { store.accounts[phone]?.also { store.advance(it, clock()) } }

    // ── HTTP plumbing ──
    private class Route(val method: String, pattern: String, val handle: Call.() -> Any) {
        val segments = pattern.trim('/').split('/')
        fun match(method: String, path: List<String>): List<String>? {
            if (method != this.method || path.size != segments.size) return null
            val args = mutableListOf<String>()
            for (i in segments.indices) when (segments[i]) {
                "*" -> args += path[i]
                path[i] -> Unit
                else -> return null
            }
            return args
        }
    }

    private class Call(val args: List<String>, val body: JSONObject, val query: Map<String, String>, val now: Long, account: Account?) {
        private val signedIn = account
        val account: Account get() = signedIn!!
        fun str(key: String): String? = when (val v = body.opt(key)) { is String -> v; is Number, is Boolean -> v.toString(); else -> null }
        fun double(key: String): Double? = when (val v = body.opt(key)) { is Number -> v.toDouble(); is String -> v.toDoubleOrNull(); else -> null }
        fun long(key: String): Long? = when (val v = body.opt(key)) {
            is Number -> v.toLong().takeIf { it.toDouble() == v.toDouble() }
            is String -> v.toLongOrNull()
            else -> null
        }
        fun queryDouble(key: String, default: Double) = query[key]?.toDoubleOrNull() ?: default
    }

    private fun handle(ex: HttpExchange) {
        val (status, json) = try {
            synchronized(store) { 200 to dispatch(ex) }
        } catch (e: ApiError) {
            e.status to errorJson(e.messageAr)
        } catch (e: Exception) {
            500 to errorJson("صار خلل عندنا، جاري إصلاحه — حاول بعد قليل")
        }
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange): Any {
        val path = ex.requestURI.path.trim('/').split('/')
        val now = clock()
        val account = if (path.joinToString("/") in OPEN_PATHS) null else {
            val token = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
            store.accountFor(token)?.also { store.advance(it, now) }
                ?: throw ApiError(401, "انتهت جلستك — سجّل الدخول من جديد")
        }
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JSONObject() else runCatching { JSONObject(text) }.getOrElse { throw ApiError(400, "تعذّر قراءة الطلب") }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
        }
        for (route in routes) {
            val args = route.match(ex.requestMethod, path) ?: continue
            return route.handle(Call(args, body, query, now, account))
        }
        throw ApiError(404, "الصفحة المطلوبة غير موجودة")
    }

    // ── Routes: one line per endpoint the app calls ──
    private val routes = listOf(
        Route("POST", "/v1/auth/otp/request") {
            val phone = str("phone")
            val code = store.requestOtp(phone)
            sms("[SMS] $phone: رمز الدخول $code")
            JSONObject().put("sent", true)
        },
        Route("POST", "/v1/auth/otp/verify") { JSONObject().put("access_token", store.verifyOtp(str("phone"), str("code"), now)) },

        Route("GET", "/v1/profile") { account.profileJson() },
        Route("PUT", "/v1/profile") {
            store.updateProfile(account, str("name_ar"), if (body.has("main_address_id")) str("main_address_id").orEmpty() else null)
            account.profileJson()
        },

        Route("GET", "/v1/addresses") { JSONArray(account.addresses.map { it.json() }) },
        Route("POST", "/v1/addresses") {
            store.addAddress(account, str("label_ar"), str("district"), str("line"), double("lat"), double("lng"), str("access_notes_ar")).json()
        },
        Route("DELETE", "/v1/addresses/*") { store.deleteAddress(account, args[0]); JSONObject() },

        Route("GET", "/v1/payment-methods") { JSONArray(account.cards.map { it.json() }) },
        Route("POST", "/v1/payment-methods") { store.addCard(account, str("psp_token"), str("brand"), str("last4"), str("holder_name")).json() },
        Route("DELETE", "/v1/payment-methods/*") { store.deleteCard(account, args[0]); JSONObject() },

        Route("GET", "/v1/wallet") { account.walletJson() },
        Route("GET", "/v1/wallet/transactions") { JSONArray(newestFirst(account.ledger) { it.at }.map { it.json() }) },
        Route("POST", "/v1/wallet/topup") { store.topUp(account, long("amount_halalas"), now); account.walletJson() },

        Route("POST", "/v1/jobs") { store.createJob(account, str("service_code"), str("dispatch_mode"), str("notes"), double("lat"), double("lng"), now).snapshotJson() },
        Route("GET", "/v1/jobs") { JSONArray(newestFirst(account.jobs) { it.createdAt }.map { it.summaryJson() }) },
        Route("GET", "/v1/jobs/*") { account.job(args[0]).snapshotJson() },
        Route("POST", "/v1/jobs/*/cancel") { JSONObject().put("cancellation_fee", money(store.cancel(account, args[0], now))) },
        Route("POST", "/v1/jobs/*/variations/*/decision") { store.decide(account, args[0], args[1], str("decision"), now); JSONObject() },
        Route("POST", "/v1/jobs/*/rating") { store.rate(account, args[0], long("stars")); JSONObject() },

        Route("GET", "/v1/plans") { JSONArray(Content.plans.map { it.json() }) },
        Route("GET", "/v1/subscription") { JSONObject().put("plan_id", account.planId) },
        Route("POST", "/v1/subscription") { store.subscribe(account, str("plan_id"), str("cycle"), now); JSONObject() },

        Route("GET", "/v1/notifications") { JSONArray(newestFirst(account.notifications) { it.at }.map { it.json() }) },
        Route("POST", "/v1/support/tickets") {
            JSONObject().put("id", store.openTicket(account, str("job_id"), str("category"), str("text_ar"), now).id)
        },

        Route("GET", "/v1/chat/support") { JSONArray(store.chat(account, "support").map { it.json(now) }) },
        Route("POST", "/v1/chat/support") { store.postChat(account, "support", str("body"), now).json(now) },
        Route("GET", "/v1/chat/job/*") { JSONArray(store.chat(account, "job/${args[0]}").map { it.json(now) }) },
        Route("POST", "/v1/chat/job/*") { store.postChat(account, "job/${args[0]}", str("body"), now).json(now) },

        Route("GET", "/v1/places/search") {
            val hits = places.search(query["q"].orEmpty(), queryDouble("lat", RIYADH_LAT), queryDouble("lng", RIYADH_LNG))
            JSONArray(hits.map { it.json() })
        },
        Route("GET", "/v1/places/*") {
            val p = places.byId(args[0]) ?: throw ApiError(404, "المكان غير موجود")
            JSONObject().put("lat", p.lat).put("lng", p.lng)
        },
    )

    private companion object {
        val OPEN_PATHS = setOf("v1/auth/otp/request", "v1/auth/otp/verify")
        const val RIYADH_LAT = 24.7136
        const val RIYADH_LNG = 46.6753

        /** Stands in for the SMS service: the line goes to stdout as UTF-8 whatever the platform charset. */
        fun sms(line: String) {
            val bytes = (line + "\n").toByteArray(Charsets.UTF_8)
            synchronized(System.out) { System.out.write(bytes, 0, bytes.size); System.out.flush() }
        }
    }
}

// ── JSON shapes (exactly the keys the app reads) ──
private fun errorJson(messageAr: String) = JSONObject().put("error", JSONObject().put("message_ar", messageAr))
private fun money(h: Long) = JSONObject().put("halalas", h).put("formatted_ar", riyals(h))
private fun <T> newestFirst(items: List<T>, at: (T) -> Long) = items.asReversed().sortedByDescending(at)

private fun Account.profileJson() = JSONObject().put("name_ar", nameAr).put("main_address_id", mainAddressId).put("phone", phone)
private fun Account.walletJson() = JSONObject()
    .put("available_halalas", availableHalalas).put("available_formatted_ar", riyals(availableHalalas))
    .put("held_halalas", heldHalalas).put("held_formatted_ar", riyals(heldHalalas))

private fun Address.json() = JSONObject().put("id", id).put("label_ar", labelAr).put("district", district).put("line", line)
    .put("lat", lat).put("lng", lng).put("access_notes_ar", accessNotesAr)
private fun Card.json() = JSONObject().put("id", id).put("brand", brand).put("last4", last4).put("holder_name", holderName)
private fun LedgerEntry.json() = JSONObject().put("kind", kind).put("amount_formatted_ar", riyals(halalas)).put("at", iso(at))
    .apply { if (jobId != null) put("job_id", jobId) }
private fun Notice.json() = JSONObject().put("title_ar", titleAr).put("body_ar", bodyAr).put("at", iso(at))
    .apply { if (bannerUrl != null) put("banner_url", bannerUrl) }
private fun Plan.json() = JSONObject().put("id", id).put("name_ar", nameAr).put("monthly_halalas", monthlyHalalas)
    .put("yearly_halalas", yearlyHalalas).put("yearly_discount_bps", yearlyDiscountBps).put("features", JSONArray(features))
private fun Place.json() = JSONObject().put("id", id).put("title", name).put("subtitle", subtitle).put("lat", lat).put("lng", lng)
private fun ChatMessage.json(now: Long) = JSONObject().put("id", id).put("mine", mine).put("body", body).put("media_url", "")
    .put("at", iso(at)).put("delivered", true).put("read", read(now))

private fun Job.summaryJson() = JSONObject().put("id", id).put("status", status.name).put("service_label_ar", service.nameAr)
    .put("quote_total", money(totalHalalas))
    .apply { provider?.let { put("provider", it.name) } }

private fun Job.snapshotJson() = summaryJson().put("start_code", startCode).apply {
    provider?.let { put("provider_photo_url", it.photoUrl).put("provider_rating", it.rating).put("provider_jobs", it.jobs) }
    val v = variation
    if (status == JobStatus.VARIATION_PENDING && v != null) {
        put("pending_variation", JSONObject().put("id", v.id).put("reason_ar", v.reasonAr).put("total", money(v.halalas)))
    }
}

/** Starts a Backend on the port given as the first argument or by env PORT (default 8080) and keeps serving. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getenv("PORT")?.toIntOrNull() ?: 8080
    val backend = Backend(port).start()
    println("Backend (in-memory stand-in for the app's API) listening on ${backend.url}")
}
