/*
 * Stand-in for the support-chat SDK's conversation client (zendesk.conversationkit.android.ConversationKit),
 * which no registry serves. Written from its callers (Zendesk.initialize, the conversation screen,
 * unnamed.ConversationKitHelper): it talks JSON over HTTP to the messaging server whose address is
 * the setting SERVER_URL_PROPERTY (the replacement server stubs/server/zendeskstub on this machine).
 * The device's user is one client id kept in SharedPreferences.
 */
package zendesk.conversationkit.android

import android.content.Context
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationStatus
import zendesk.conversationkit.android.model.ConversationsPagination
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageStatus

class ConversationKit(context: Context, private val channelKey: String) {

    companion object {
        /** System property with the messaging server's base URL. */
        const val SERVER_URL_PROPERTY = "zendesk.messaging.url"
        private const val DEFAULT_SERVER_URL = "http://127.0.0.1:8788"
        private const val PREFS = "zendesk.conversationkit"
        private const val KEY_CLIENT_ID = "client_id"
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }

    private val http = OkHttpClient()
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @Volatile
    private var appId: String? = null

    @Volatile
    private var cachedConversations: ConversationsPagination? = null

    /** The device's user: made once and kept. */
    val clientId: String
        get() = prefs.getString(KEY_CLIENT_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_CLIENT_ID, it).apply() }

    /** Reads the channel's settings; the app id it gives addresses every later call. */
    suspend fun fetchSettings(): ConversationKitResult<String> = call {
        val settings = JSONObject(execute(request("v2/settings").header("x-channel-key", channelKey).get()))
        settings.getString("appId").also { appId = it }
    }

    /**
     * The user's conversations from [offset]; without [forceRefresh] the list fetched before is
     * answered again.
     */
    suspend fun getConversations(offset: Int, forceRefresh: Boolean): ConversationKitResult<ConversationsPagination> {
        val cached = cachedConversations
        if (!forceRefresh && offset == 0 && cached != null) {
            return ConversationKitResult.Success(cached)
        }
        return call {
            val url = "${serverUrl()}/${appUrl("conversations")}".toHttpUrl().newBuilder()
                .addQueryParameter("clientId", clientId)
                .addQueryParameter("offset", offset.toString())
                .build()
            val body = JSONObject(execute(Request.Builder().url(url).get()))
            val list = body.getJSONArray("conversations").map { toConversation(it) }
            ConversationsPagination(list, body.optBoolean("hasMore")).also {
                if (offset == 0) cachedConversations = it
            }
        }
    }

    suspend fun createConversation(intent: Int?): ConversationKitResult<Conversation> = call {
        val json = JSONObject().put("clientId", clientId)
        if (intent != null) json.put("intent", intent)
        cachedConversations = null
        toConversation(JSONObject(execute(request(appUrl("conversations")).post(json.toString().toRequestBody(JSON)))))
    }

    suspend fun getConversation(conversationId: String): ConversationKitResult<Conversation> = call {
        toConversation(JSONObject(execute(request(appUrl("conversations/$conversationId")).get())))
    }

    /** Sends a message the user typed; the answer is the message as the server keeps it. */
    suspend fun sendMessage(message: Message, conversationId: String): ConversationKitResult<Message> = call {
        val json = JSONObject()
            .put("localId", message.localId)
            .put("text", message.text)
            .put("authorId", message.authorId)
        toMessage(
            JSONObject(
                execute(request(appUrl("conversations/$conversationId/messages")).post(json.toString().toRequestBody(JSON)))
            )
        )
    }

    private suspend fun <T> call(block: () -> T): ConversationKitResult<T> = withContext(Dispatchers.IO) {
        try {
            ConversationKitResult.Success(block())
        } catch (e: IOException) {
            ConversationKitResult.Failure(e)
        } catch (e: org.json.JSONException) {
            ConversationKitResult.Failure(e)
        } catch (e: IllegalArgumentException) {
            ConversationKitResult.Failure(e)
        }
    }

    private fun serverUrl(): String = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL).trimEnd('/')

    private fun appUrl(path: String): String {
        val id = appId ?: throw IOException("Settings were not fetched")
        return "v2/apps/$id/$path"
    }

    private fun request(path: String): Request.Builder = Request.Builder().url("${serverUrl()}/$path")

    private fun execute(builder: Request.Builder): String {
        http.newCall(builder.build()).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code}: $body")
            }
            return body
        }
    }

    private fun JSONArray.map(transform: (JSONObject) -> Conversation): List<Conversation> =
        (0 until length()).map { transform(getJSONObject(it)) }

    private fun toConversation(json: JSONObject): Conversation {
        val messages = json.optJSONArray("messages") ?: JSONArray()
        return Conversation(
            id = json.getString("id"),
            status = ConversationStatus.valueOf(json.optString("status", "active").uppercase()),
            messages = (0 until messages.length()).map { toMessage(messages.getJSONObject(it)) },
        )
    }

    private fun toMessage(json: JSONObject) = Message(
        localId = json.getString("localId"),
        text = json.getString("text"),
        authorId = json.getString("authorId"),
        status = MessageStatus.SENT,
        id = json.getString("id"),
        received = json.getLong("received"),
    )
}
