/*
 * Connects a Flutter method channel named "flutter_mrgs" to the MRGS SDK singletons for analytics,
 * tracking, metrics and user ids. onAttachedToEngine must run first, because it sets the channel
 * and the application context that later calls read. onMethodCall picks a private helper by method
 * name and casts the call arguments to a string-keyed map. Most branches reply at once with "OK",
 * true or a value the helper returns. The MyTracker instance id is the exception: the reply is
 * sent later by ResultConsumer. Event parameters arrive as JSON text and are turned into maps with
 * toMap.
 */
package plugin.mrgs

import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.json.JSONObject
import ru.pelraro.mrgservice.MRGSAnalytics
import ru.pelraro.mrgservice.MRGSFirebaseAnalytics
import ru.pelraro.mrgservice.MRGSMetrics
import ru.pelraro.mrgservice.MRGSMyTracker
import ru.pelraro.mrgservice.MRGSPurchaseEvent
import ru.pelraro.mrgservice.MRGSUsers
import ru.pelraro.mrgservice.MRGService
import ru.pelraro.mrgservice.utils.optional.Consumer

class FlutterMrgsPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Both lateinit fields are set in onAttachedToEngine; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Reply payload for calls that produce no data of their own.
     */
    private val okResult = "OK"

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The Dart side must open a channel with this exact name, or its calls never arrive here.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_mrgs")
        // The application context is kept rather than an activity, so it stays valid for later SDK
        // calls such as getInstanceId.
        context = flutterPluginBinding.applicationContext
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the channel and context fields keep their values.
        channel.setMethodCallHandler(null)
    }

    /**
     * A missing or wrongly typed argument makes a cast throw before result is answered, so the
     * error surfaces on the Dart side as a failed call.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "initialize" -> {
                // Replies true only after initializeMRGS returns without throwing.
                initializeMRGS(call.arguments as HashMap<String, Any>)
                result.success(true)
            }
            "getMRGSMyTrackerInstanceId" -> {
                // The result is not answered here; ResultConsumer answers it once the SDK supplies
                // the id.
                getMyTrackerInstanceId(result)
            }
            "getAppsFlyerId" -> {
                result.success(getAppsFlyerId())
            }
            "setCustomerUserId" -> {
                setCustomerUserId(call.arguments as HashMap<String, Any>)
                result.success(okResult)
            }
            "checkIntegration" -> {
                checkIntegration()
                result.success(okResult)
            }
            "sendMRGSMyTrackerEvent" -> {
                sendMyTrackerEvent(call.arguments as HashMap<String, Any>)
                result.success(okResult)
            }
            "sendFirebaseEvent" -> {
                sendFirebaseEvent(call.arguments as HashMap<String, Any>)
                result.success(okResult)
            }
            "sendAppsFlyerEvent" -> {
                sendAppsFlyerEvent(call.arguments as HashMap<String, Any>)
                result.success(okResult)
            }
            "sendPaymentInfoForProduct" -> {
                sendPaymentInfo(call.arguments as HashMap<String, Any>)
                result.success(okResult)
            }
            "setCustomerUserIdAppsFlyer" -> {
                setCustomerUserIdAppsFlyer(call.arguments as HashMap<String, Any>)
                result.success(okResult)
            }
            "flushMRGSMyTracker" -> {
                flushMyTracker()
                result.success(okResult)
            }
            "isInitialized" -> {
                result.success(isInitialized())
            }
            "setMRGSMyTrackerBufferingPeriod" -> {
                setBufferingPeriod(call.arguments as HashMap<String, Any>)
                result.success(okResult)
            }
            "setMRGSMyTrackerLaunchTimeOut" -> {
                setLaunchTimeout(call.arguments as HashMap<String, Any>)
                result.success(okResult)
            }
            "sendMRGSMetricsEvent" -> {
                sendMetricsEvent(call.arguments as HashMap<String, Any>)
                result.success(okResult)
            }
            else -> {
                // Unknown method names get a notImplemented reply rather than an error.
                result.notImplemented()
            }
        }
    }

    private fun checkIntegration() {
        MRGService.instance().checkIntegration()
    }

    private fun setCustomerUserIdAppsFlyer(data: HashMap<String, Any>) {
        // The userId entry must be present and a String.
        val userId = data["userId"] as String
        MRGSAnalytics.getInstance().appsFlyer.setCustomerUserId(userId)
    }

    private fun setCustomerUserId(data: HashMap<String, Any>) {
        val userId = data["userId"] as String
        MRGSUsers.instance().setUserId(userId)
    }

    private fun getAppsFlyerId(): String {
        return MRGSAnalytics.getInstance().appsFlyer.appsFlyerId
    }

    private fun isInitialized(): Boolean {
        return MRGService.initialized()
    }

    private fun sendPaymentInfo(data: HashMap<String, Any>) {
        // The three purchase strings are passed unchanged to MRGSPurchaseEvent.google, and the
        // resulting event is recorded through addPurchase.
        val skuDetails = data["skuDetails"] as String
        val purchaseData = data["purchaseData"] as String
        val dataSignature = data["dataSignature"] as String
        val purchaseEvent = MRGSPurchaseEvent.google(skuDetails, purchaseData, dataSignature)
        MRGSMetrics.addPurchase(purchaseEvent)
    }

    private fun sendMyTrackerEvent(data: HashMap<String, Any>) {
        val eventName = data["eventName"] as String
        val eventParams = data["eventParams"] as String
        // eventParams must be the text of a JSON object, for example {"level":"3"}; nested arrays
        // become lists and nested objects become maps through toMap.
        val eventParamsMap = JSONObject(eventParams).toMap() as Map<String, String>
        MRGSMyTracker.getInstance().trackEvent(eventName, eventParamsMap)
    }

    private fun sendAppsFlyerEvent(data: HashMap<String, Any>) {
        val eventName = data["eventName"] as String
        val eventParams = data["eventParams"] as String
        // Unlike the other senders, this map is passed on without a cast, so values keep their
        // JSON types.
        val eventParamsMap = JSONObject(eventParams).toMap()
        if (eventParamsMap != null) {
            MRGSAnalytics.getInstance().appsFlyer.sendEvent(eventName, eventParamsMap)
        } else {
            MRGSAnalytics.getInstance().appsFlyer.sendEvent(eventName, "")
        }
    }

    private fun sendFirebaseEvent(data: HashMap<String, Any>) {
        val eventName = data["eventName"] as String
        val eventParams = data["eventParams"] as String
        val eventParamsMap = JSONObject(eventParams).toMap() as Map<String, String>
        MRGSFirebaseAnalytics.getInstance().sendEvent(eventName, eventParamsMap)
    }

    private fun setBufferingPeriod(data: HashMap<String, Any>) {
        // StandardMessageCodec decodes a Dart int as Int only if it fits in 32 bits; a larger
        // value arrives as Long and this cast throws.
        val bufferingPeriod = data["bufferingPeriod"] as Int
        MRGSMyTracker.getInstance().setBufferingPeriod(bufferingPeriod)
    }

    private fun setLaunchTimeout(data: HashMap<String, Any>) {
        val launchTimeOut = data["launchTimeOut"] as Int
        MRGSMyTracker.getInstance().setLaunchTimeout(launchTimeOut)
    }

    private fun flushMyTracker() {
        MRGSMyTracker.getInstance().flush()
    }

    private fun getMyTrackerInstanceId(result: Result) {
        // Hands the Flutter result to the SDK wrapped in a Consumer, so the reply can come after
        // this method has returned.
        MRGSMyTracker.getInstance().getInstanceId(context, ResultConsumer(result))
    }

    private fun sendMetricsEvent(data: HashMap<String, Any>) {
        // The metric name is read from the "eventName" key.
        val metricName = data["eventName"] as String
        // The addMetric overload depends on which optional ints are present, checked in the order
        // value, level, objectId. For example, value 5, no level and objectId 7 calls
        // addMetric(name, 5), and objectId is dropped.
        val value = data["value"] as Int?
        val level = data["level"] as Int?
        val objectId = data["objectId"] as Int?
        if (value != null && level != null && objectId != null) {
            MRGSMetrics.addMetric(metricName, value, level, objectId)
        } else if (value != null && level != null) {
            MRGSMetrics.addMetric(metricName, value, level)
        } else if (value != null) {
            MRGSMetrics.addMetric(metricName, value)
        } else {
            MRGSMetrics.addMetric(metricName)
        }
    }

    private fun initializeMRGS(data: HashMap<String, Any>) {
        // appId arrives as an Int and is passed to the SDK as decimal text, for example 1234
        // becomes "1234".
        val appId = data["appId"] as Int
        val secret = data["secret"] as String
        val appsFlyerDevKey = data["appsFlyerDevKey"] as String
        // The debug flag is stored as a Boolean in arguments, and as the text "true" or "false" in
        // both tracker bundles.
        val debug = data["debug"] as Boolean
        val myTrackerKey = data["myTrackerKey"] as String

        val arguments = Bundle()
        arguments.putBoolean("debug", debug)

        // Per-tracker settings go under the keys "MyTracker" and "AppsFlyer" in overrides, and
        // each is set to "enable" = "true".
        val myTracker = Bundle()
        myTracker.putString("appId", myTrackerKey)
        myTracker.putString("enable", "true")
        myTracker.putString("debug", debug.toString())

        val appsFlyer = Bundle()
        appsFlyer.putString("app_key", appsFlyerDevKey)
        appsFlyer.putString("debug", debug.toString())
        appsFlyer.putString("enable", "true")

        val overrides = Bundle()
        overrides.putBundle("MyTracker", myTracker)
        overrides.putBundle("AppsFlyer", appsFlyer)

        // context here is the application context captured in onAttachedToEngine.
        MRGService.service(context, null, appId.toString(), secret, arguments, overrides)
    }

    /**
     * Each accept call answers the wrapped result with the string it receives. A Flutter Result
     * may be answered only once, so this wrapper relies on the SDK calling accept a single time.
     */
    private class ResultConsumer(private val result: Result) :
        Consumer<String> {

        override fun accept(value: String) {
            result.success(value)
        }
    }
}
