// Stand-in for the n8n webhook (the AI agent's server, which can't be had here): a small HTTP
// server on this machine. Each POST carries an N8nRequest; the answer is JSON {"airaa": ...}
// computed from it: for "text", a reply of two lines built from the user's text; for "image", a
// reply naming the caption and the decoded image's size in bytes; for "audio", base64 audio (the
// audio it received). Run alone with `main`, or started in-process by the app's start command.
package n8n

import com.google.gson.Gson
import com.melrorix.airaa.data.model.N8nRequest
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64

class N8nWebhook(port: Int = 5678) {
    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange ->
            val (status, body) = if (exchange.requestMethod != "POST") {
                405 to """{"error":"POST only"}"""
            } else try {
                val request = gson.fromJson(exchange.requestBody.reader().readText(), N8nRequest::class.java)
                200 to gson.toJson(mapOf("airaa" to reply(request)))
            } catch (e: Exception) {
                400 to gson.toJson(mapOf("error" to (e.message ?: "bad request")))
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun reply(request: N8nRequest): String = when (request.type) {
        "image" -> {
            val size = Base64.getMimeDecoder().decode(request.media).size
            val caption = request.user.ifBlank { "no caption" }
            "I see your picture ($caption), $size bytes.\nLovely!"
        }
        "audio" -> request.media
        else -> "You said: ${request.user}\nTell me more!"
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

fun main(args: Array<String>) {
    N8nWebhook(args.firstOrNull()?.toInt() ?: 5678).start()
    println("n8n stand-in listening on http://127.0.0.1:${args.firstOrNull() ?: 5678}/")
}
