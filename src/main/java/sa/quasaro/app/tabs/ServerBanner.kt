package sa.quasaro.app.tabs

/**
 * بانر قادم من الخادم: عنوان ونص، مع زر وصورة ورمز خدمة اختيارية.
 */
data class ServerBanner(val titleAr: String, val bodyAr: String, val ctaAr: String?, val imageUrl: String?, val serviceCode: String?)
