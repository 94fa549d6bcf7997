/*
 * Builds one object holding a "headers" object and an "events" array, with one entry per event in
 * list order, and returns its UTF-8 bytes.
 */
package t7

import org.json.JSONArray
import org.json.JSONObject

/** Writes the file headers and entries as one UTF-8 JSON object. */
object LogSerializer {
    fun serialize(headers: Map<String, String>, events: List<LogEntry>): ByteArray {
        val entries = JSONArray()
        for (event in events) {
            // A null tag is written as JSONObject.NULL, so the "tag" key stays present; putting a
            // plain null would drop it.
            entries.put(
                JSONObject()
                    .put("level", event.level)
                    .put("message", event.message)
                    .put("context", JSONObject(event.context))
                    .put("timestamp", event.timestamp)
                    .put("tag", event.tag ?: JSONObject.NULL)
            )
        }
        // No events gives "events":[], for example {"headers":{"a":"b"},"events":[]}.
        return JSONObject().put("headers", JSONObject(headers)).put("events", entries)
            .toString().toByteArray(Charsets.UTF_8)
    }
}
