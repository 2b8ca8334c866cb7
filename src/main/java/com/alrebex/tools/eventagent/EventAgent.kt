package com.alrebex.tools.eventagent

import com.alrebex.Const
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Sends the SDK's analytics events as JSON, one POST each, on a thread of its own.
 */
object EventAgent {

    /** Where events go; the system property "rsdk.analytics.url" points it elsewhere. */
    private val url: String
        get() = System.getProperty("rsdk.analytics.url", Const.ApiUrls.RSDKAnalytics_URL)

    private val executor = Executors.newSingleThreadExecutor()

    fun sendEvent(
        name: String, unitId: String, templateId: String?, offerId: String?, requestId: String,
        format: Int, extra: Map<String, Any>?
    ) {
        val event = JSONObject()
            .put("event", name)
            .put("unit_id", unitId)
            .put("template_id", templateId)
            .put("offer_id", offerId)
            .put("request_id", requestId)
            .put("format", format)
            .put("sdk_version", Const.Params.SdkVersion)
            .put("extra", extra?.let { JSONObject(it) })
        executor.execute {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(event.toString().toByteArray()) }
                connection.responseCode
                connection.disconnect()
            } catch (ignored: Exception) {
                // analytics never reach the caller
            }
        }
    }
}
