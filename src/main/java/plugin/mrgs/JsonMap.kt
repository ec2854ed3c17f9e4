package plugin.mrgs

import org.json.JSONArray
import org.json.JSONObject

/**
 * Converts nested objects to maps and arrays to lists at every depth. JSON null becomes Kotlin
 * null.
 */
fun JSONObject.toMap(): Map<String, *> = keys().asSequence().associateWith { key ->
    when (val value = get(key)) {
        // Arrays become index-keyed objects whose converted values form the list
        is JSONArray -> JSONObject((0 until value.length()).associate { Pair(it.toString(), value[it]) })
            .toMap().values.toList()
        is JSONObject -> value.toMap()
        JSONObject.NULL -> null
        else -> value
    }
}
