/*
 * Runs the chat screen. It exposes the repository's messages with day dividers added, an AI status
 * derived from the newest rows, and a whole-word search over the loaded list. Sends are serialized
 * by a mutex, and each send runs the same steps in order. It inserts the user's row, merges "last
 * message" stats into the user's Firestore document, and plays a staged read/typing status. It
 * then calls n8n through the repository, deletes the status rows, and inserts the text reply. An
 * audio reply is instead handed to the UI as an event, and the AI audio row is added later by
 * handleSavedAudioResponse.
 */
package com.melrorix.airaa.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.melrorix.airaa.data.model.ChatMessage
import com.melrorix.airaa.data.model.N8nRequest
import com.melrorix.airaa.data.repository.ChatRepository
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ChatViewModel(
    private val repository: ChatRepository
) : ViewModel() {

    private val firestore = FirebaseFirestore.getInstance()
    /**
     * Id of the newest AI message already seen by the collector in init. -1 means no baseline yet,
     * so the first emission only records a baseline and plays no sound. deleteAllMessages sets it
     * back to -1.
     */
    private var lastProcessedMessageId: Long = -1L

    // One send at a time: the next one starts when the previous reply is in, so no send's status
    // clean-up deletes or commits another send's rows.
    private val sendMutex = Mutex()

    // --- State Flows for UI ---
    val messages: StateFlow<List<ChatMessage>> = repository.getAllMessages(getCurrentUserId())
        .combine(MutableStateFlow(0L)) { messages, _ ->
            insertDateDividers(messages)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * determineAiStatus sets isRecordingRed only for a RECORDING status row. The initial "Offline"
     * value is the only state with the dot hidden.
     */
    data class AiStatusState(val text: String, val isDotVisible: Boolean, val isRecordingRed: Boolean)

    /**
     * The status is recomputed only when one of the two flows emits. The five-minute
     * Online/Offline check therefore reads the clock only at those moments, and an idle chat keeps
     * showing "Online" until something new arrives.
     */
    val aiStatus: StateFlow<AiStatusState> = repository.getLatestMessage(getCurrentUserId())
        .combine(repository.getLatestAiMessage(getCurrentUserId())) { latestMsg, lastAiMsg ->
            determineAiStatus(latestMsg, lastAiMsg)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AiStatusState("Offline", false, false))

    // --- UI Events ---
    private val _eventFlow = MutableStateFlow<UiEvent?>(null)
    /**
     * This holds the last event as a value rather than a stream, so the UI must call resetEvent
     * after handling it. Without that, a second PlaySentSound is equal to the current value and
     * would not reach collectors again.
     */
    val eventFlow: StateFlow<UiEvent?> = _eventFlow

    sealed class UiEvent {
        object PlaySentSound : UiEvent()
        object PlayReceivedSound : UiEvent()
        /**
         * Carries the reply content from n8n unchanged, as a base64 string, for the UI to write to
         * a file.
         */
        data class SaveAudioFile(val base64Data: String) : UiEvent()
    }

    // --- Search State Management ---
    data class SearchOccurrence(val position: Int, val range: IntRange)

    /**
     * Each position is an index into messages.value as it was when performSearch ran, divider rows
     * included. currentMatchIndex is -1 whenever there is no selection.
     */
    private var searchMatches: List<SearchOccurrence> = emptyList()
    private var currentMatchIndex: Int = -1

    /**
     * This has no replay or buffer, so each emit is launched in a coroutine. A value emitted while
     * nothing collects is lost.
     */
    private val _scrollToPosition = MutableSharedFlow<Int>()
    val scrollToPosition = _scrollToPosition.asSharedFlow()

    private val _toastMessage = MutableSharedFlow<String>()
    val toastMessage = _toastMessage.asSharedFlow()

    private val _activeSearchMatch = MutableStateFlow<SearchOccurrence?>(null)
    val activeSearchMatch = _activeSearchMatch.asStateFlow()

    data class SearchNavState(val canGoUp: Boolean = false, val canGoDown: Boolean = false)
    private val _searchNavState = MutableStateFlow(SearchNavState())
    val searchNavState = _searchNavState.asStateFlow()

    /**
     * Returns an empty string when nobody is signed in. The flows above capture whatever id this
     * returns when the ViewModel is built.
     */
    private fun getCurrentUserId(): String {
        return FirebaseAuth.getInstance().currentUser?.uid ?: ""
    }

    init {
        viewModelScope.launch {
            repository.getLatestAiMessage(getCurrentUserId()).collect { msg ->
                if (msg != null) {
                    // Example: if history already ends with AI id 42, the baseline becomes 42
                    // silently. A later reply with id 43 passes the check below and plays the
                    // sound.
                    if (lastProcessedMessageId == -1L) {
                        lastProcessedMessageId = msg.id
                    } else if (msg.id > lastProcessedMessageId) {
                        lastProcessedMessageId = msg.id
                        _eventFlow.value = UiEvent.PlayReceivedSound
                    }
                } else if (lastProcessedMessageId == -1L) {
                    // No AI message yet: every id is above 0, so the first reply plays the sound.
                    lastProcessedMessageId = 0L
                }
            }
        }
    }

    private fun getFormattedTime(): String {
        val sdf = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * Uses a merge write, so the user document's other fields are kept. The task is not awaited,
     * and a failure is only logged, so sending continues regardless.
     */
    private fun updateFirestoreChatStats(userId: String, updates: Map<String, Any>) {
        firestore.collection("users").document(userId)
            .set(updates, SetOptions.merge())
            .addOnFailureListener { e ->
                Log.e("ChatViewModel", "Failed to update chat stats", e)
            }
    }

    private fun updateAiraaStats(userId: String, message: String) {
        val timeNow = getFormattedTime()
        val updates = mapOf(
            "airaaLastSeen" to timeNow,
            "airaaLastMessage" to message,
            "lastMessageTime" to timeNow
        )
        updateFirestoreChatStats(userId, updates)
    }

    // --- Actions ---

    private fun launchSend(block: suspend () -> Unit) = viewModelScope.launch { sendMutex.withLock { block() } }

    /**
     * Runs inside launchSend, so a send that starts while another is in flight waits for that
     * send's reply handling to finish first.
     */
    fun sendMessage(content: String, userId: String) {
        launchSend {
            // 1. User Sent Message (Insert Locally)
            val userMessage = ChatMessage(
                userId = userId,
                content = content,
                sender = "user",
                timestampMillis = System.currentTimeMillis(),
                type = "TEXT",
                status = "LOCAL_ONLY"
            )
            // The row is inserted as LOCAL_ONLY before anything is sent. simulateAiAction later
            // marks the user's messages as read through the repository.
            repository.insertMessage(userMessage)
            _eventFlow.value = UiEvent.PlaySentSound

            // Update Firestore for User Send
            val timeNow = getFormattedTime()
            updateFirestoreChatStats(userId, mapOf(
                "userLastSeen" to timeNow,
                "userLastMessage" to content,
                "lastMessageTime" to timeNow
            ))

            // 2. Initial Status Sequence
            simulateAiAction("TYPING")

            // 3. Send to n8n
            val request = N8nRequest(userId, "text", content, "", "")
            // This is awaited while the mutex is held, and the status rows are removed only after
            // the n8n call returns.
            processN8nRequest(request, isAudioResponse = false, userId = userId)
        }
    }

    /**
     * Builds the row positionally: the image path goes in the eighth slot, the seventh stays null,
     * and the caption is the content.
     */
    fun sendImage(file: File, base64Image: String, caption: String, userId: String) {
        launchSend {
            // 1. Show Image Locally
            val imageMessage = ChatMessage(
                0L,
                userId,
                caption,
                "user",
                System.currentTimeMillis(),
                "IMAGE",
                null,
                file.absolutePath,
                "LOCAL_ONLY"
            )
            repository.insertMessage(imageMessage)
            _eventFlow.value = UiEvent.PlaySentSound

            // Update Firestore for User Send
            val msgContent = if (caption.isNotBlank()) caption else "[Image]"
            val timeNow = getFormattedTime()
            updateFirestoreChatStats(userId, mapOf(
                "userLastSeen" to timeNow,
                "userLastMessage" to msgContent,
                "lastMessageTime" to timeNow
            ))

            // 2. Initial Status Sequence
            simulateAiAction("TYPING")

            // 3. Send to n8n
            val request = N8nRequest(userId, "image", caption, file.absolutePath, base64Image)
            processN8nRequest(request, isAudioResponse = false, userId = userId)
        }
    }

    /**
     * Mirrors sendImage, but the file path goes in the seventh slot and the content is empty. It
     * asks for an audio reply, so no AI row is inserted during this send.
     */
    fun sendAudio(file: File, base64Audio: String, userId: String) {
        launchSend {
            // 1. User Audio Sent
            val audioMessage = ChatMessage(
                0L,
                userId,
                "",
                "user",
                System.currentTimeMillis(),
                "AUDIO",
                file.absolutePath,
                null,
                "LOCAL_ONLY"
            )
            repository.insertMessage(audioMessage)
            _eventFlow.value = UiEvent.PlaySentSound

            // Update Firestore for User Send
            val timeNow = getFormattedTime()
            updateFirestoreChatStats(userId, mapOf(
                "userLastSeen" to timeNow,
                "userLastMessage" to "[Audio]",
                "lastMessageTime" to timeNow
            ))

            // 2. Initial Status Sequence (Recording...)
            simulateAiAction("RECORDING")

            // 3. Send to N8n
            val request = N8nRequest(userId, "audio", "", file.absolutePath, base64Audio)
            processN8nRequest(request, isAudioResponse = true, userId = userId)
        }
    }

    // --- Search Logic ---
    fun performSearch(query: String) {
        if (query.isBlank()) {
            clearSearch()
            return
        }

        // Searches a snapshot that includes divider rows, whose content is a date label such as
        // "Today", so those labels can match too.
        val currentList = messages.value
        val matchesFound = mutableListOf<SearchOccurrence>()

        // Regex for Whole Word searching
        val regex = try {
            // The query is escaped so regex characters match literally, with \b for whole words on
            // each end that is a word character. If building the pattern throws, a plain
            // case-insensitive substring search is used instead.
            val edge = { c: Char -> if (c.isLetterOrDigit() || c == '_') "\\b" else "" }
            // Example: "cat" becomes \bcat\b and matches "Cat" but not "concat". For "c++" only
            // the leading 'c' is a word character, so just a leading \b is added.
            Regex("${edge(query.first())}${Regex.escape(query)}${edge(query.last())}", RegexOption.IGNORE_CASE)
        } catch (e: Exception) { null }

        if (regex != null) {
            currentList.forEachIndexed { index, msg ->
                regex.findAll(msg.content).forEach { match ->
                    matchesFound.add(SearchOccurrence(index, match.range))
                }
            }
        } else {
            // Fallback
            currentList.forEachIndexed { index, msg ->
                var idx = msg.content.indexOf(query, ignoreCase = true)
                while (idx != -1) {
                    matchesFound.add(SearchOccurrence(index, idx until (idx + query.length)))
                    idx = msg.content.indexOf(query, startIndex = idx + query.length, ignoreCase = true)
                }
            }
        }

        searchMatches = matchesFound
        if (searchMatches.isNotEmpty()) {
            // Selection starts at the last match in list order. navigateSearch(goDown = true) then
            // moves toward higher indices.
            currentMatchIndex = searchMatches.lastIndex
            updateSelection()
        } else {
            clearSearchStateOnly()
            viewModelScope.launch { _toastMessage.emit("No matches found") }
        }
    }

    /**
     * Stepping past either end leaves the selection unchanged and shows a toast instead.
     */
    fun navigateSearch(goDown: Boolean) {
        if (searchMatches.isEmpty()) return
        if (goDown) {
            if (currentMatchIndex < searchMatches.lastIndex) {
                currentMatchIndex++
                updateSelection()
            } else {
                viewModelScope.launch { _toastMessage.emit("No newer matches") }
            }
        } else {
            if (currentMatchIndex > 0) {
                currentMatchIndex--
                updateSelection()
            } else {
                viewModelScope.launch { _toastMessage.emit("No older matches") }
            }
        }
    }

    /**
     * Unlike clearSearchStateOnly, this also drops the match list, so navigateSearch does nothing
     * until a new search runs.
     */
    fun clearSearch() {
        searchMatches = emptyList()
        clearSearchStateOnly()
    }

    private fun clearSearchStateOnly() {
        currentMatchIndex = -1
        _activeSearchMatch.value = null
        _searchNavState.value = SearchNavState(false, false)
    }

    private fun updateSelection() {
        val total = searchMatches.size
        // This guard keeps a stale or -1 index from reaching the list lookup.
        if (currentMatchIndex in 0 until total) {
            val match = searchMatches[currentMatchIndex]
            _activeSearchMatch.value = match
            viewModelScope.launch { _scrollToPosition.emit(match.position) }
            updateSearchNavState()
        }
    }

    private fun updateSearchNavState() {
        val canUp = searchMatches.isNotEmpty() && currentMatchIndex > 0
        val canDown = searchMatches.isNotEmpty() && currentMatchIndex < searchMatches.lastIndex
        _searchNavState.value = SearchNavState(canUp, canDown)
    }

    // --- n8n Processing & Status Logic ---

    private suspend fun processN8nRequest(request: N8nRequest, isAudioResponse: Boolean, userId: String) {
        // This returns a Result rather than throwing, and both branches below rely on that.
        val result = repository.sendToN8n(request)

        // On Success OR Failure, remove the "Typing..." or "Recording..." status
        repository.deleteStatusMessages()

        if (result.isSuccess) {
            val response = result.getOrThrow()
            if (isAudioResponse) {
                // Audio content is passed through undecoded. Only handleSavedAudioResponse, given
                // the saved file, inserts the AI audio row and updates stats.
                _eventFlow.value = UiEvent.SaveAudioFile(response.content)
            } else {
                handleTextResponse(response.content, userId)
            }
        } else {
            val e = result.exceptionOrNull()
            Log.e("ChatViewModel", "N8n Failed", e)
            // Runs while the mutex is held, so the failure toast is emitted before the next queued
            // send begins.
            _toastMessage.emit("Airaa couldn't reply. Please try again.")
        }
    }

    /**
     * Runs outside sendMutex. When no user is signed in, the stats update is skipped, but the row
     * is still inserted with an empty userId.
     */
    fun handleSavedAudioResponse(audioFile: File) {
        val userId = getCurrentUserId()
        if (userId.isNotEmpty()) {
            updateAiraaStats(userId, "[Audio]")
        }

        viewModelScope.launch {
            val msg = ChatMessage(
                0L,
                userId,
                "",
                "AI",
                System.currentTimeMillis(),
                "AUDIO",
                audioFile.absolutePath,
                null,
                "SENT"
            )
            repository.insertMessage(msg)
            repository.markUserMessagesAsRead(userId)
        }
    }

    private suspend fun handleTextResponse(text: String, userId: String) {
        updateAiraaStats(userId, text)

        // Each non-blank line becomes its own AI row, with 400 ms after each one, including the
        // last. Example: "Hi\n\nHow are you?" inserts two rows and skips the empty line.
        if (text.contains("\n")) {
            val parts = text.split("\n")
            for (part in parts) {
                if (part.isNotBlank()) {
                    repository.insertMessage(createAiMessage(part))
                    delay(400)
                }
            }
        } else {
            repository.insertMessage(createAiMessage(text))
        }
        // Mark user messages as read when AI replies
        repository.markUserMessagesAsRead(userId)
    }

    /**
     * Takes the userId from the current auth session rather than from the send's userId argument.
     */
    private fun createAiMessage(content: String): ChatMessage {
        return ChatMessage(
            userId = getCurrentUserId(),
            content = content,
            sender = "AI",
            timestampMillis = System.currentTimeMillis(),
            type = "TEXT",
            status = "SENT"
        )
    }

    /**
     * Each delay is 800 to 2499 ms, so the status row appears about 1.6 to 5 s after the send. Its
     * sender is lowercase "ai", which is what determineAiStatus checks for, while reply rows use
     * "AI".
     */
    private suspend fun simulateAiAction(type: String) {
        val userId = getCurrentUserId()

        // Status sequence: wait -> mark read -> wait -> clear old status -> insert new status
        delay(Random.nextLong(800, 2500))
        repository.markUserMessagesAsRead(userId) // User message becomes "Read"

        delay(Random.nextLong(800, 2500))
        // Removes any leftover status row so at most one stays visible from this sequence.
        repository.deleteStatusMessages() // Clear old status

        // Insert new status
        repository.insertMessage(ChatMessage(userId = userId, sender = "ai", timestampMillis = System.currentTimeMillis(), type = type, status = "LOCAL_ONLY"))
    }

    // --- Messages Management ---

    fun deleteSelectedMessages(ids: List<Long>) {
        viewModelScope.launch {
            repository.deleteMessagesByIds(ids)
        }
    }

    fun deleteAllMessages() {
        viewModelScope.launch {
            repository.deleteAllMessages(getCurrentUserId())
            // After the wipe, the next value the init collector sees is treated as a new baseline
            // instead of a new reply.
            lastProcessedMessageId = -1
        }
    }

    fun resetEvent() {
        _eventFlow.value = null
    }

    // --- Helpers ---

    private fun insertDateDividers(messages: List<ChatMessage>): List<ChatMessage> {
        // A divider is added whenever a row's local-day key differs from the previous row's, so
        // the input is expected in time order. Out-of-order rows would give a day more than one
        // divider.
        val result = mutableListOf<ChatMessage>()
        var lastDate: String? = null

        for (msg in messages) {
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            val msgDateKey = sdf.format(Date(msg.timestampMillis))

            if (msgDateKey != lastDate) {
                lastDate = msgDateKey
                // Divider ids are the current time plus the list size, so they differ within one
                // pass. Example: at time 1000, dividers with 0 and 5 rows before them get ids 1000
                // and 1005. They are regenerated on every emission.
                result.add(
                    ChatMessage(
                        id = System.currentTimeMillis() + result.size, // Unique ID
                        userId = msg.userId,
                        content = getDisplayDate(msg.timestampMillis),
                        sender = "system",
                        type = "DATE_DIVIDER",
                        timestampMillis = msg.timestampMillis
                    )
                )
            }
            result.add(msg)
        }
        return result
    }

    /**
     * Returns "Today" only when both the year and the day of year match the current date. Any
     * other day is shown as "dd MMM", without a year.
     */
    private fun getDisplayDate(timestamp: Long): String {
        val calendar = Calendar.getInstance()
        val today = Calendar.getInstance()
        calendar.timeInMillis = timestamp

        return if (
            today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) &&
            today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
        ) {
            "Today"
        } else {
            SimpleDateFormat("dd MMM", Locale.getDefault()).format(calendar.time)
        }
    }

    /**
     * Only the very newest row decides between Recording and Typing. Otherwise the status depends
     * on how long ago the last AI message was sent.
     */
    private fun determineAiStatus(latestMsg: ChatMessage?, lastAiMsg: ChatMessage?): AiStatusState {
        return when {
            latestMsg?.sender == "ai" && latestMsg.type == "RECORDING" -> AiStatusState("Recording...", true, true)
            latestMsg?.sender == "ai" && latestMsg.type == "TYPING" -> AiStatusState("Typing...", true, false)
            else -> {
                if (lastAiMsg != null) {
                    val diff = System.currentTimeMillis() - lastAiMsg.timestampMillis
                    // 5 * 60 * 1000 is 300000 ms. Example: a difference of 299999 ms gives
                    // "Online", and 300000 ms gives "Offline".
                    if (diff < 5 * 60 * 1000) {
                        AiStatusState("Online", true, false)
                    } else {
                        AiStatusState("Offline", true, false)
                    }
                } else {
                    AiStatusState("Offline", true, false)
                }
            }
        }
    }
}
