// A stand-in for the app's backend server, in memory, for tests and the local device:
// the accounts (profile, addresses, cards, wallet and ledger, jobs, subscription, tickets,
// notifications, chats) and the business rules that change them. Nothing here touches HTTP.
// The state is Serializable so that the device can keep it between starts.
package backend

import java.io.Serializable
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** A refused request: the HTTP status and the Arabic message the app shows. */
class ApiError(val status: Int, val messageAr: String) : RuntimeException(messageAr)

const val CALLOUT_FEE_HALALAS = 4_900L
const val MIN_TOPUP_HALALAS = 1_000L
const val SHORT_OF_FUNDS_AR = "رصيد محفظتك لا يكفي — اشحن المحفظة وأعد المحاولة"
const val READ_AFTER_MS = 3_000L

/** Money as the app shows it (QuoteDisplay.formatRiyals). */
fun riyals(halalas: Long): String = "%,d.%02d ر.س".format(Locale.ROOT, halalas / 100, halalas % 100)

private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).withZone(ZoneOffset.UTC)
fun iso(ms: Long): String = ISO.format(Instant.ofEpochMilli(ms))

data class Address(
    val id: String, val labelAr: String, val district: String, val line: String,
    val lat: Double, val lng: Double, val accessNotesAr: String,
) : Serializable
data class Card(val id: String, val brand: String, val last4: String, val holderName: String, val pspToken: String) : Serializable
data class LedgerEntry(val kind: String, val halalas: Long, val jobId: String?, val at: Long) : Serializable
data class Notice(val titleAr: String, val bodyAr: String, val at: Long, val bannerUrl: String? = null) : Serializable
data class Ticket(val id: String, val jobId: String?, val category: String, val textAr: String, val at: Long) : Serializable
data class Provider(val name: String, val photoUrl: String, val rating: Double, val jobs: Int) : Serializable
data class Variation(val id: String, val reasonAr: String, val halalas: Long, val at: Long) : Serializable

/** A chat line. The customer's lines are delivered once the server takes them and read a little after. */
class ChatMessage(val id: Long, val mine: Boolean, val body: String, val at: Long) : Serializable {
    var answered = false
    fun read(now: Long) = !mine || now >= at + READ_AFTER_MS
}

enum class JobStatus { SEARCHING, ASSIGNED, EN_ROUTE, ARRIVED, IN_PROGRESS, VARIATION_PENDING, COMPLETED, CANCELED }

class Job(
    val id: String, val service: Service, val dispatchMode: String, val notes: String?,
    val startCode: String, val createdAt: Long, val lat: Double?, val lng: Double?,
) : Serializable {
    var status = JobStatus.SEARCHING
    /** What the customer pays (held until completion): price + callout fee + any approved extra. */
    var totalHalalas = service.priceHalalas + CALLOUT_FEE_HALALAS
    var provider: Provider? = null
    var variation: Variation? = null
    /** "APPROVE" or "REJECT" once the customer decided on [variation]. */
    var variationDecision: String? = null
    var decidedAt: Long? = null
    var rating: Int? = null
    var cancellationFeeHalalas: Long? = null
}

class Account(val phone: String) : Serializable {
    var nameAr = ""
    var mainAddressId = ""
    var availableHalalas = 0L
    var heldHalalas = 0L
    val ledger = mutableListOf<LedgerEntry>()
    val addresses = mutableListOf<Address>()
    val cards = mutableListOf<Card>()
    var planId = ""
    var planCycle = ""
    val tickets = mutableListOf<Ticket>()
    val notifications = mutableListOf<Notice>()
    val jobs = mutableListOf<Job>()
    /** Chat threads by key: "support" or "job/<jobId>". */
    val chats = mutableMapOf<String, MutableList<ChatMessage>>()

    fun job(id: String): Job = jobs.firstOrNull { it.id == id } ?: throw ApiError(404, "الطلب غير موجود")
}

/** All server state. Callers hold its monitor while using it. */
class Store(private val stepMs: Long) : Serializable {
    init { require(stepMs > 0) { "stepMs must be positive" } }

    val accounts = mutableMapOf<String, Account>()
    private val tokens = mutableMapOf<String, Account>()
    private val pendingCodes = mutableMapOf<String, String>()
    val lastCodes = mutableMapOf<String, String>()
    private val jobIds = mutableSetOf<String>()
    private val random = SecureRandom()
    private var seq = 1_000L
    private var messageSeq = 1_000_000L

    private fun nextId(prefix: String) = prefix + (++seq)
    private fun digits(n: Int) = (1..n).map { '0' + random.nextInt(10) }.joinToString("")

    // ── Sign-in ──
    fun requestOtp(phone: String?): String {
        if (phone == null || !PHONE.matches(phone)) throw ApiError(400, "رقم الجوال غير صحيح — اكتب رقمًا سعوديًا يبدأ بـ 05")
        val code = digits(4)
        pendingCodes[phone] = code
        lastCodes[phone] = code
        return code
    }

    fun verifyOtp(phone: String?, code: String?, now: Long): String {
        if (phone == null || code == null || pendingCodes[phone] != code) throw ApiError(400, "الرمز غير صحيح — تأكد منه وحاول مرة ثانية")
        pendingCodes.remove(phone)
        val account = accounts.getOrPut(phone) {
            Account(phone).also {
                it.notifications += Notice("أهلًا بك", "احجز فنيًا موثّقًا لبيتك بسعر معلن قبل التأكيد، وتابع طلبك لحظة بلحظة.", now)
            }
        }
        val token = (1..32).map { TOKEN_CHARS[random.nextInt(TOKEN_CHARS.length)] }.joinToString("")
        tokens[token] = account
        return token
    }

    fun accountFor(token: String?): Account? = token?.let { tokens[it] }

    // ── Profile, addresses, cards ──
    fun updateProfile(a: Account, nameAr: String?, mainAddressId: String?) {
        if (nameAr.isNullOrBlank() && mainAddressId == null) throw ApiError(400, "اكتب اسمك")
        if (mainAddressId != null && a.addresses.none { it.id == mainAddressId }) throw ApiError(400, "العنوان غير موجود ضمن عناوينك")
        if (!nameAr.isNullOrBlank()) a.nameAr = nameAr.trim()
        if (mainAddressId != null) a.mainAddressId = mainAddressId
    }

    fun addAddress(a: Account, label: String?, district: String?, line: String?, lat: Double?, lng: Double?, notes: String?): Address {
        if (label.isNullOrBlank()) throw ApiError(400, "اكتب اسمًا للعنوان")
        if (line.isNullOrBlank()) throw ApiError(400, "اكتب تفاصيل العنوان")
        if (lat == null || lng == null || lat !in -90.0..90.0 || lng !in -180.0..180.0) throw ApiError(400, "حدد موقع العنوان على الخريطة")
        return Address(nextId("ADR-"), label.trim(), district.orEmpty().trim(), line.trim(), lat, lng, notes.orEmpty().trim())
            .also { a.addresses += it }
    }

    fun deleteAddress(a: Account, id: String) {
        if (!a.addresses.removeIf { it.id == id }) throw ApiError(404, "العنوان غير موجود")
        if (a.mainAddressId == id) a.mainAddressId = ""
    }

    fun addCard(a: Account, pspToken: String?, brand: String?, last4: String?, holder: String?): Card {
        if (pspToken.isNullOrBlank()) throw ApiError(400, "تعذّر التحقق من البطاقة — حاول مرة ثانية")
        if (brand !in CARD_BRANDS) throw ApiError(400, "نوع البطاقة غير مدعوم — نقبل مدى وفيزا وماستركارد")
        if (last4 == null || !LAST4.matches(last4)) throw ApiError(400, "آخر أربعة أرقام من البطاقة غير صحيحة")
        return Card(nextId("PM-"), brand!!, last4, holder.orEmpty().trim(), pspToken).also { a.cards += it }
    }

    fun deleteCard(a: Account, id: String) {
        if (!a.cards.removeIf { it.id == id }) throw ApiError(404, "البطاقة غير موجودة")
    }

    // ── Wallet ──
    fun topUp(a: Account, amount: Long?, now: Long) {
        if (amount == null || amount < MIN_TOPUP_HALALAS) throw ApiError(400, "أقل مبلغ للشحن ${riyals(MIN_TOPUP_HALALAS)}")
        a.availableHalalas += amount
        a.ledger += LedgerEntry("TOPUP", amount, null, now)
        a.notifications += Notice("تم شحن محفظتك", "أُضيف ${riyals(amount)} إلى رصيدك، ورصيدك المتاح الآن ${riyals(a.availableHalalas)}.", now)
    }

    /** Moves [amount] from available to held for [job], or refuses when the wallet is short. */
    private fun hold(a: Account, amount: Long, jobId: String, now: Long) {
        if (a.availableHalalas < amount) throw ApiError(402, SHORT_OF_FUNDS_AR)
        a.availableHalalas -= amount
        a.heldHalalas += amount
        a.ledger += LedgerEntry("HOLD", amount, jobId, now)
    }

    // ── Jobs ──
    fun createJob(a: Account, serviceCode: String?, dispatchMode: String?, notes: String?, lat: Double?, lng: Double?, now: Long): Job {
        val service = Content.services.firstOrNull { it.code == serviceCode } ?: throw ApiError(400, "الخدمة غير متوفرة")
        var id: String
        do id = "SA-" + (1..6).map { JOB_ID_CHARS[random.nextInt(JOB_ID_CHARS.length)] }.joinToString("") while (id in jobIds)
        val job = Job(id, service, dispatchMode?.ifBlank { null } ?: "INSTANT", notes, digits(4), now, lat, lng)
        hold(a, job.totalHalalas, id, now)
        jobIds += id
        a.jobs += job
        return job
    }

    fun decide(a: Account, jobId: String, variationId: String, decision: String?, now: Long) {
        val job = a.job(jobId)
        val v = job.variation
        if (job.status != JobStatus.VARIATION_PENDING || v == null || v.id != variationId) throw ApiError(409, "لا يوجد طلب موافقة معلّق بهذا الرقم")
        when (decision) {
            "APPROVE" -> {
                if (a.availableHalalas < v.halalas) throw ApiError(400, SHORT_OF_FUNDS_AR)
                hold(a, v.halalas, job.id, now)
                job.totalHalalas += v.halalas
            }
            "REJECT" -> Unit
            else -> throw ApiError(400, "اختر الموافقة أو الرفض")
        }
        job.variationDecision = decision
        job.decidedAt = now
        job.status = JobStatus.IN_PROGRESS
    }

    /** Cancels [jobId] and answers the fee charged (0 before the technician sets out, the callout fee after). */
    fun cancel(a: Account, jobId: String, now: Long): Long {
        val job = a.job(jobId)
        val fee = when (job.status) {
            JobStatus.SEARCHING, JobStatus.ASSIGNED -> 0L
            JobStatus.EN_ROUTE, JobStatus.ARRIVED -> CALLOUT_FEE_HALALAS
            JobStatus.CANCELED -> throw ApiError(409, "الطلب ملغى بالفعل")
            else -> throw ApiError(409, "لا يمكن إلغاء الطلب بعد بدء العمل — تواصل مع الدعم")
        }
        a.heldHalalas -= job.totalHalalas
        a.ledger += LedgerEntry("HOLD_RELEASED", job.totalHalalas, job.id, now)
        if (fee > 0) a.ledger += LedgerEntry("FEE", fee, job.id, now)
        a.availableHalalas += job.totalHalalas - fee
        job.cancellationFeeHalalas = fee
        job.status = JobStatus.CANCELED
        return fee
    }

    fun rate(a: Account, jobId: String, stars: Long?) {
        val job = a.job(jobId)
        if (stars == null || stars !in 1L..5L) throw ApiError(400, "اختر تقييمًا من نجمة إلى خمس نجوم")
        if (job.status != JobStatus.COMPLETED) throw ApiError(409, "يمكنك التقييم بعد اكتمال الطلب")
        job.rating = stars.toInt()
    }

    // ── Subscription, tickets ──
    fun subscribe(a: Account, planId: String?, cycle: String?, now: Long) {
        val plan = Content.plans.firstOrNull { it.id == planId } ?: throw ApiError(400, "الباقة غير موجودة")
        val price = when (cycle) {
            "MONTHLY" -> plan.monthlyHalalas
            "YEARLY" -> plan.yearlyHalalas
            else -> throw ApiError(400, "اختر الاشتراك الشهري أو السنوي")
        }
        if (a.planId.isNotEmpty()) throw ApiError(409, "لديك اشتراك فعّال بالفعل")
        if (a.availableHalalas < price) throw ApiError(400, SHORT_OF_FUNDS_AR)
        a.availableHalalas -= price
        a.ledger += LedgerEntry("SUBSCRIPTION", price, null, now)
        a.planId = plan.id
        a.planCycle = cycle
        val cycleAr = if (cycle == "YEARLY") "سنوي" else "شهري"
        a.notifications += Notice("تم تفعيل اشتراكك", "اشتركت في ${plan.nameAr} (اشتراك $cycleAr) وخُصم ${riyals(price)} من محفظتك.", now)
    }

    fun openTicket(a: Account, jobId: String?, category: String?, textAr: String?, now: Long): Ticket {
        if (category.isNullOrBlank()) throw ApiError(400, "اختر نوع المشكلة")
        if (jobId != null) a.job(jobId)
        return Ticket(nextId("T-"), jobId, category, textAr.orEmpty(), now).also { a.tickets += it }
    }

    // ── Chat ──
    fun chat(a: Account, key: String): List<ChatMessage> =
        a.chats[key].orEmpty().sortedWith(compareBy<ChatMessage>({ it.at }, { it.id }))

    fun postChat(a: Account, key: String, body: String?, now: Long): ChatMessage {
        if (body.isNullOrBlank()) throw ApiError(400, "اكتب رسالتك أولًا")
        return ChatMessage(++messageSeq, true, body.trim(), now).also { a.chats.getOrPut(key) { mutableListOf() } += it }
    }

    // ── Time ──
    /** Brings everything time-driven on [a] up to [now]: job steps and chat receipts/replies. */
    fun advance(a: Account, now: Long) {
        a.jobs.forEach { advanceJob(a, it, now) }
        for ((key, thread) in a.chats) {
            for (m in thread.toList()) {
                if (!m.mine || m.answered || !m.read(now)) continue
                m.answered = true
                val replies = if (key == "support") Content.supportReplies else Content.technicianReplies
                val reply = replies[thread.count { !it.mine } % replies.size]
                thread += ChatMessage(++messageSeq, false, reply, m.at + READ_AFTER_MS)
            }
        }
    }

    private fun advanceJob(a: Account, job: Job, now: Long) {
        if (job.status == JobStatus.CANCELED || job.status == JobStatus.COMPLETED) return
        val decidedAt = job.decidedAt
        if (decidedAt != null) {
            if (now >= decidedAt + stepMs) complete(a, job, decidedAt + stepMs)
            return
        }
        val steps = ((now - job.createdAt) / stepMs).coerceIn(0, 5).toInt()
        if (steps >= 1 && job.provider == null) {
            val p = Content.providers[random.nextInt(Content.providers.size)]
            job.provider = p
            a.notifications += Notice("وجدنا لك فنيًا", "${p.name} قبل طلبك «${job.service.nameAr}» وسيتجه إليك قريبًا.", job.createdAt + stepMs)
        }
        if (steps >= 5 && job.variation == null) {
            val (reason, amount) = Content.variationFor(job.service)
            job.variation = Variation(nextId("V-"), reason, amount, job.createdAt + 5 * stepMs)
        }
        job.status = STEPS[steps]
    }

    private fun complete(a: Account, job: Job, at: Long) {
        job.status = JobStatus.COMPLETED
        a.heldHalalas -= job.totalHalalas
        a.ledger += LedgerEntry("SETTLED", job.totalHalalas, job.id, at)
        a.notifications += Notice(
            "اكتمل طلبك",
            "تم إنجاز «${job.service.nameAr}» ودُفع ${riyals(job.totalHalalas)} من المبلغ المحجوز. قيّم تجربتك مع ${job.provider?.name ?: "الفني"}.",
            at,
        )
    }

    private companion object {
        val PHONE = Regex("^05\\d{8}$")
        val LAST4 = Regex("^\\d{4}$")
        val CARD_BRANDS = setOf("MADA", "VISA", "MASTERCARD")
        const val JOB_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        const val TOKEN_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val STEPS = listOf(
            JobStatus.SEARCHING, JobStatus.ASSIGNED, JobStatus.EN_ROUTE,
            JobStatus.ARRIVED, JobStatus.IN_PROGRESS, JobStatus.VARIATION_PENDING,
        )
    }
}

// ── Server content ──
data class Service(val code: String, val nameAr: String, val priceHalalas: Long) : Serializable
data class Plan(val id: String, val nameAr: String, val monthlyHalalas: Long, val yearlyDiscountBps: Int, val features: List<String>) {
    val yearlyHalalas: Long get() = 12 * monthlyHalalas * (10_000 - yearlyDiscountBps) / 10_000
}

object Content {
    /** The app's catalog (booking/Catalog.kt): VAT-inclusive "from" prices. */
    val services = listOf(
        Service("AC_SPLIT_CLEAN", "تنظيف مكيف سبليت", 12_000),
        Service("AC_FREON", "تعبئة فريون", 18_000),
        Service("AC_REPAIR", "إصلاح مكيف", 15_000),
        Service("ELEC_OUTAGE", "انقطاع كهرباء", 15_000),
        Service("ELEC_LIGHTING", "تركيب إضاءة", 12_000),
        Service("PLUMB_LEAK", "إصلاح تسريب", 20_000),
        Service("PLUMB_HEATER", "سخان مياه", 18_000),
    )

    val plans = listOf(
        Plan("CARE_BASIC", "باقة العناية الأساسية", 4_900, 1_500, listOf(
            "زيارة صيانة وقائية للمكيفات كل ستة أشهر",
            "فحص دوري لتمديدات الكهرباء والسباكة",
            "أولوية في الحجز وقت الذروة",
        )),
        Plan("CARE_PLUS", "باقة العناية بلس", 9_900, 2_000, listOf(
            "زيارة صيانة وقائية كل ثلاثة أشهر",
            "فحص شامل للمكيفات والسخانات واللوحة الكهربائية",
            "أولوية في الحجز ودعم مباشر",
        )),
        Plan("CARE_FAMILY", "باقة البيت الكامل", 19_900, 2_500, listOf(
            "زيارة صيانة وقائية شهرية",
            "فحص شامل لكل أجهزة التكييف والسباكة والكهرباء",
            "فني مخصص لبيتك وأولوية قصوى في الحجز",
        )),
    )

    val providers = listOf(
        Provider("فهد العتيبي", "https://cdn.example/technicians/1.jpg", 4.9, 312),
        Provider("عبدالله القحطاني", "https://cdn.example/technicians/2.jpg", 4.8, 187),
        Provider("سلطان الشهري", "https://cdn.example/technicians/3.jpg", 4.7, 96),
        Provider("ماجد الدوسري", "https://cdn.example/technicians/4.jpg", 4.9, 428),
        Provider("خالد الزهراني", "https://cdn.example/technicians/5.jpg", 4.8, 254),
    )

    /** The extra work a technician proposes mid-job, by service category. */
    fun variationFor(s: Service): Pair<String, Long> = when (s.code.substringBefore('_')) {
        "AC" -> "تبيّن أن مكثف التشغيل (الكباستر) في المكيف تالف ويحتاج تبديلًا" to 9_500L
        "ELEC" -> "يلزم تبديل قاطع كهربائي تالف في لوحة التوزيع" to 8_000L
        "PLUMB" -> "يلزم تبديل محبس ووصلات متآكلة لإيقاف التسريب نهائيًا" to 12_500L
        else -> "عمل إضافي اكتشفه الفني أثناء التنفيذ" to 10_000L
    }

    val supportReplies = listOf(
        "أهلًا بك في الدعم، وصلتنا رسالتك ونراجعها الآن.",
        "شكرًا لتوضيحك، نتابع الموضوع ونرد عليك خلال دقائق.",
        "تم تسجيل ملاحظتك. هل تحتاج مساعدة في شيء آخر؟",
    )
    val technicianReplies = listOf(
        "أهلًا، وصلتني رسالتك وأنا في الطريق إليك.",
        "تمام، سأحضر معي الأدوات اللازمة إن شاء الله.",
        "أبشر، أبلغك فور وصولي.",
    )
}
