/*
 * Binds a mutable list of chat messages to RecyclerView rows: date dividers, user and AI text
 * bubbles, user images, audio clips with a waveform seek bar, and an AI typing placeholder.
 * getItemViewType maps each message's sender and type strings to a view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder attaches selection listeners, the highlight
 * overlay and a bubble shape that depends on neighbouring rows. Selection lives in selectedItems
 * plus isSelectionMode; a long press enters it, and it ends when the set empties or clearSelection
 * runs. Every audio row shares one MediaPlayer and one main-thread Handler, and
 * currentlyPlayingHolder records which row owns playback.
 */
package com.melrorix.airaa.ui.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.masoudss.lib.SeekBarOnProgressChanged
import com.masoudss.lib.WaveformSeekBar
import com.melrorix.airaa.R
import com.melrorix.airaa.data.model.ChatMessage
import com.melrorix.airaa.ui.viewmodel.ChatViewModel
import com.melrorix.airaa.utils.is24HourFormat
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The adapter keeps the list it is given; updateList clears and refills that same list object.
 * Every position handed to the adapter indexes straight into it, including the neighbour lookups
 * in updateMessageBubble.
 */
class MessageAdapter(private val messages: MutableList<ChatMessage>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The audio row that started the current playback. It is set in the play button handler and
     * cleared by that row's resetUI.
     */
    private var currentlyPlayingHolder: AudioMessageViewHolder? = null
    /**
     * Holds at most one player for the whole adapter. startPlayback and resetUI release the
     * previous instance before the field is replaced or nulled.
     */
    internal var mediaPlayer: MediaPlayer? = null
    /**
     * Runs the updateSeekBar ticks on the main thread. onDetachedFromRecyclerView drops every
     * pending callback with removeCallbacksAndMessages(null).
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Current search hit. TextMessageViewHolder.bind highlights its range only in the row whose
     * adapter position equals the hit's position.
     */
    private var currentMatch: ChatViewModel.SearchOccurrence? = null

    var isSelectionMode = false
        private set

    /**
     * Holds message ids, not positions. A selection therefore survives updateList as long as the
     * same ids come back.
     */
    private val selectedItems = mutableSetOf<Long>()

    /**
     * Called with true when a long press enters selection mode, and with false when the last id is
     * removed or clearSelection runs.
     */
    var onSelectionModeChange: ((Boolean) -> Unit)? = null

    /**
     * Distinct view type codes. Any unknown code falls back to the AI text layout in
     * onCreateViewHolder.
     */
    companion object {
        private const val USER_TEXT_TYPE = 1
        private const val AI_TEXT_TYPE = 2
        private const val USER_AUDIO_TYPE = 3
        private const val USER_IMAGE_TYPE = 4
        private const val AI_AUDIO_TYPE = 5
        private const val AI_TYPING_TYPE = 6
        private const val DATE_DIVIDER_TYPE = 7
    }

    /**
     * Replaces the whole list and rebinds every row. Bubble corners depend on neighbours, so a
     * partial update would leave them stale.
     */
    fun updateList(newMessages: List<ChatMessage>) {
        messages.clear()
        messages.addAll(newMessages)
        notifyDataSetChanged()
    }

    /**
     * Rebinds everything because both the previously highlighted row and the newly matched row
     * must redraw.
     */
    fun setCurrentMatch(match: ChatViewModel.SearchOccurrence?) {
        currentMatch = match
        notifyDataSetChanged()
    }

    /**
     * Adding an id does not switch selection mode on; the long-press listeners set isSelectionMode
     * before they call this. Removing the last id ends the mode. Example: with {5} selected,
     * toggleSelection(5) empties the set, sets the flag to false and fires the callback.
     */
    fun toggleSelection(id: Long) {
        if (selectedItems.contains(id)) {
            selectedItems.remove(id)
            if (selectedItems.isEmpty()) {
                isSelectionMode = false
                onSelectionModeChange?.invoke(false)
            }
        } else {
            selectedItems.add(id)
        }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedItems.clear()
        isSelectionMode = false
        onSelectionModeChange?.invoke(false)
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so callers cannot change the adapter's set through it.
     */
    fun getSelectedIds(): Set<Long> = selectedItems.toSet()

    /**
     * Example: 125000 ms is 125 s, which gives minutes 2 and seconds 5, so the result is "02:05".
     * Minutes are not wrapped at 60.
     */
    internal fun formatDuration(millis: Long): String {
        val seconds = (millis / 1000) % 60
        val minutes = (millis / 1000) / 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    // Formats a message time in 12- or 24-hour style according to the preference
    private fun formatMessageTime(context: Context, millis: Long): String {
        val is24 = is24HourFormat(context)
        val pattern = if (is24) "HH:mm" else "h:mm a"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    /**
     * Order matters. A date divider wins whatever its sender, and user checks come before AI
     * checks. Sender and type are matched as exact, case-sensitive strings, and anything left over
     * becomes AI_TEXT_TYPE.
     */
    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        return when {
            message.type == "DATE_DIVIDER" -> DATE_DIVIDER_TYPE
            message.sender == "user" && message.type == "IMAGE" -> USER_IMAGE_TYPE
            message.sender == "user" && message.type == "AUDIO" -> USER_AUDIO_TYPE
            message.sender == "user" -> USER_TEXT_TYPE
            message.sender == "AI" && message.type == "AUDIO" -> AI_AUDIO_TYPE
            message.sender == "ai" && (message.type == "TYPING" || message.type == "RECORDING") -> AI_TYPING_TYPE
            else -> AI_TEXT_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            DATE_DIVIDER_TYPE -> DateDividerViewHolder(inflater.inflate(R.layout.time_division, parent, false))
            USER_TEXT_TYPE -> TextMessageViewHolder(inflater.inflate(R.layout.item_message_user, parent, false))
            AI_TEXT_TYPE -> TextMessageViewHolder(inflater.inflate(R.layout.item_message_ai, parent, false))
            USER_AUDIO_TYPE -> AudioMessageViewHolder(inflater.inflate(R.layout.item_message_user_audio, parent, false))
            USER_IMAGE_TYPE -> ImageMessageViewHolder(inflater.inflate(R.layout.item_message_user_image, parent, false))
            AI_AUDIO_TYPE -> AudioMessageViewHolder(inflater.inflate(R.layout.item_message_ai_audio, parent, false))
            AI_TYPING_TYPE -> AiTypingViewHolder(inflater.inflate(R.layout.item_message_ai_typing, parent, false))
            else -> TextMessageViewHolder(inflater.inflate(R.layout.item_message_ai, parent, false))
        }
    }

    /**
     * Divider rows return early, so they get no click listeners, no selection overlay and no
     * bubble shape.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentMessage = messages[position]

        if (holder is DateDividerViewHolder) {
            holder.bind(currentMessage)
            return
        }

        val isSelected = selectedItems.contains(currentMessage.id)

        // When selection mode is off, a long press enters it and toggleSelection then adds this
        // id. When the mode is already on, it returns false and leaves the event unconsumed.
        holder.itemView.setOnLongClickListener {
            if (!isSelectionMode) {
                isSelectionMode = true
                onSelectionModeChange?.invoke(true)
                toggleSelection(currentMessage.id)
                true
            } else {
                false
            }
        }

        // A plain tap only toggles during selection mode; otherwise it does nothing.
        holder.itemView.setOnClickListener {
            if (isSelectionMode) toggleSelection(currentMessage.id)
        }

        // --- SELECTION HIGHLIGHT (Overlay) ---
        val theme = holder.itemView.context.theme
        // Resolves the theme's colorPrimary and falls back to the black resource if the attribute
        // does not resolve.
        val typedValue = TypedValue()
        var primaryColor = ContextCompat.getColor(holder.itemView.context, R.color.black)

        if (theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true)) {
            primaryColor = typedValue.data
        }

        if (isSelected) {
            // An alpha of 64 out of 255 tints the row at about 25% opacity.
            val highlightColor = ColorUtils.setAlphaComponent(primaryColor, 64)
            // Uses the foreground so the bubble background drawn by updateMessageBubble stays
            // visible under the tint.
            holder.itemView.foreground = ColorDrawable(highlightColor)
        } else {
            holder.itemView.foreground = null
        }

        when (holder) {
            is TextMessageViewHolder -> {
                holder.bind(currentMessage)
                updateMessageBubble(holder.container, currentMessage, position)
                // The text view gets its own listeners because a clickable child takes the tap
                // itself. These repeat the row's selection logic so that taps on the text still
                // select.
                holder.messageTextView.setOnClickListener {
                    if (isSelectionMode) toggleSelection(currentMessage.id)
                }

                holder.messageTextView.setOnLongClickListener {
                    if (!isSelectionMode) {
                        isSelectionMode = true
                        onSelectionModeChange?.invoke(true)
                        toggleSelection(currentMessage.id)
                        true
                    } else {
                        false
                    }
                }
            }

            is ImageMessageViewHolder -> {
                holder.bind(currentMessage)
                updateMessageBubble(holder.container, currentMessage, position)
                holder.imageView.setOnClickListener {
                    if (isSelectionMode) toggleSelection(currentMessage.id)
                }
                // Same long-press rule as the row: enter selection mode and select this id, or
                // leave the event unconsumed if the mode is already on.
                holder.imageView.setOnLongClickListener {
                    if (!isSelectionMode) {
                        isSelectionMode = true
                        onSelectionModeChange?.invoke(true)
                        toggleSelection(currentMessage.id)
                        true
                    } else {
                        false
                    }
                }
            }

            is AudioMessageViewHolder -> {
                // The audio holder handles selection inside its own play button and seek bar
                // listeners, so the current mode is passed in.
                holder.bind(currentMessage, isSelectionMode)
                // The bubble is the waveform's parent view. If the waveform is missing or its
                // parent is not a View, the whole row is shaped instead.
                val waveformParent = holder.itemView.findViewById<View>(R.id.audio_waveform)?.parent
                val audioBubble = (waveformParent as? View) ?: holder.itemView
                updateMessageBubble(audioBubble, currentMessage, position)
            }

            is AiTypingViewHolder -> {
                holder.bind()
            }
        }
    }

    /**
     * Rounds the outer corners of a bubble according to whether the rows above and below come from
     * the same sender. Example: user rows 3, 4 and 5 in a run. Row 3 gets a large top-right and
     * small bottom-right corner, row 4 gets small corners for both, and row 5 gets small top-right
     * and large bottom-right. The left corners of user bubbles always stay large.
     */
    private fun updateMessageBubble(view: View, currentMessage: ChatMessage, position: Int) {
        val context = view.context

        // 1. Constants
        val radiusLarge = 18f.dpToPx(context)  // "Pill" shape for visual ends
        val radiusSmall = 5f.dpToPx(context) // "Tight" shape for connecting edges

        // 2. Context Detection
        val prevMsg = messages.getOrNull(position - 1)
        val nextMsg = messages.getOrNull(position + 1)

        // Treat Date Dividers as breaks in the chain
        val prevSender = if (prevMsg?.type == "DATE_DIVIDER") "DATE" else prevMsg?.sender
        val nextSender = if (nextMsg?.type == "DATE_DIVIDER") "DATE" else nextMsg?.sender

        val isConnectedToPrev = (prevMsg != null && prevSender == currentMessage.sender)
        val isConnectedToNext = (nextMsg != null && nextSender == currentMessage.sender)

        // 3. Corner Logic
        // Default to Large (Pill) for everything
        var tl = radiusLarge
        var tr = radiusLarge
        var bl = radiusLarge
        var br = radiusLarge

        if (currentMessage.sender == "user") {
            // USER: Right Aligned

            // Top Right: If connected to previous, use small corner
            tr = if (isConnectedToPrev) radiusSmall else radiusLarge

            // Bottom Right: large at the end of a chain or on a lone message, small otherwise
            br = if (!isConnectedToNext) radiusLarge else radiusSmall

        } else {
            // AI: Left Aligned

            // Top Left: If connected to previous, use small corner
            tl = if (isConnectedToPrev) radiusSmall else radiusLarge

            // Bottom Left: large at the end of a chain or on a lone message, small otherwise
            bl = if (!isConnectedToNext) radiusLarge else radiusSmall
        }

        // 4. Apply Shape
        val shape = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)

            // Android cornerRadii: [TL_x, TL_y, TR_x, TR_y, BR_x, BR_y, BL_x, BL_y]
            // Indices match the floatArray below:
            cornerRadii = floatArrayOf(
                tl, tl, // TL
                tr, tr, // TR
                br, br, // BR
                bl, bl  // BL
            )
        }

        // User bubbles take the theme's primary colour, with black as the fallback; every other
        // sender gets dark_grey.
        val theme = context.theme
        val typedValue = TypedValue()
        var primaryColor = ContextCompat.getColor(context, R.color.black)
        if (theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true)) {
            primaryColor = typedValue.data
        }

        if (currentMessage.sender == "user") {
            shape.setColor(primaryColor)
        } else {
            shape.setColor(ContextCompat.getColor(context, R.color.dark_grey))
        }

        view.background = shape
        // Clips children to the rounded outline of the new background, so images and waveforms
        // follow the corners.
        view.clipToOutline = true
    }

    /**
     * Converts dp to pixels with the display density. For example, 18 dp becomes 36 px at a
     * density of 2.0.
     */
    private fun Float.dpToPx(context: Context): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this,
            context.resources.displayMetrics
        )
    }

    override fun getItemCount(): Int = messages.size

    /**
     * Appends at the end and notifies only the new last position.
     */
    fun addMessage(message: ChatMessage) {
        messages.add(message)
        notifyItemInserted(messages.size - 1)
    }

    /**
     * The tint is always white. Only the status "COMMITTED" gets full opacity; any other value,
     * including null, is drawn at half opacity.
     */
    private fun setReadReceiptTint(readReceipt: ImageView, status: String?) {
        val tintColor = Color.WHITE
        readReceipt.setColorFilter(tintColor)

        if (status == "COMMITTED") {
            readReceipt.alpha = 1.0f
        } else {
            readReceipt.alpha = 0.5f
        }
    }


    /**
     * Returns 0 for a blank path, missing or non-numeric duration metadata, or any exception. The
     * retriever is released in finally, even when setDataSource fails.
     */
    private fun getAudioDuration(path: String): Long {
        if (path.isBlank()) {
            return 0L
        }
        var duration = 0L
        try {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(path)
                val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                duration = durationStr?.toLongOrNull() ?: 0L
            } finally {
                retriever.release()
            }
        } catch (e: Exception) {
            duration = 0L
        }
        return duration
    }

    /**
     * Resets the playing row when its view is recycled. If the holder has no adapter position
     * (-1), getOrNull yields null, the path becomes empty and the duration resets to 0.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is AudioMessageViewHolder && currentlyPlayingHolder == holder) {
            val message = messages.getOrNull(holder.adapterPosition)
            val path = message?.audioPath ?: ""
            val duration = getAudioDuration(path)
            holder.resetUI(duration)
        }
    }

    /**
     * Stops and releases the shared player and clears every pending seek-bar tick once the adapter
     * leaves its RecyclerView. Errors while stopping are ignored so that the field is still
     * nulled.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mediaPlayer?.apply {
            try {
                if (isPlaying) {
                    stop()
                }
                release()
            } catch (e: Exception) {
            }
        }
        mediaPlayer = null
        handler.removeCallbacksAndMessages(null)
    }

    // --- ViewHolders ---

    inner class DateDividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateText: TextView = itemView.findViewById(R.id.time_division)
        fun bind(message: ChatMessage) {
            // The divider shows the message content as its label.
            dateText.text = message.content
        }
    }

    inner class TextMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val messageTextView: TextView = itemView.findViewById(R.id.message_text)
        val container: View = itemView.findViewById(R.id.message_container)
        private val readReceipt: ImageView? = itemView.findViewById(R.id.read)
        private val timeStampView: TextView? = itemView.findViewById(R.id.timeStamp)

        fun bind(message: ChatMessage) {
            val text = message.content
            // Highlights only when a match exists and it points at this holder's current adapter
            // position.
            if (currentMatch != null && currentMatch?.position == adapterPosition) {
                try {
                    val spannable = SpannableString(text)
                    val highlightColor = ColorUtils.setAlphaComponent(Color.WHITE, 128)
                    // The range is inclusive, so the exclusive span end is last + 1. For example,
                    // a range of 3..7 spans characters 3 through 7, five in all.
                    val start = currentMatch!!.range.first
                    val end = currentMatch!!.range.last + 1
                    // If the range falls outside the text or is empty, the plain text is shown
                    // instead of throwing.
                    if (start >= 0 && end <= text.length && start < end) {
                        spannable.setSpan(BackgroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        messageTextView.text = spannable
                    } else {
                        messageTextView.text = text
                    }
                } catch (e: Exception) {
                    messageTextView.text = text
                }
            } else {
                messageTextView.text = text
            }

            // Formatted timestamp
            timeStampView?.text = formatMessageTime(itemView.context, message.timestampMillis)
            timeStampView?.visibility = View.VISIBLE

            readReceipt?.let { setReadReceiptTint(it, message.status) }
        }
    }

    inner class ImageMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image_message_view)
        private val captionTextView: TextView = itemView.findViewById(R.id.image_caption_text)
        val container: View = itemView.findViewById(R.id.image_container)
        private val readReceipt: ImageView? = itemView.findViewById(R.id.read)
        private val timeStampView: TextView? = itemView.findViewById(R.id.timeStamp)

        fun bind(message: ChatMessage) {
            val path = message.imagePath
            // Loads the image from its local file through Glide only when a path is present.
            path?.let { Glide.with(itemView.context).load(File(it)).into(imageView) }

            // A blank caption is set to GONE so that it takes no space under the image.
            if (message.content.isNotBlank()) {
                captionTextView.text = message.content
                captionTextView.visibility = View.VISIBLE
            } else {
                captionTextView.visibility = View.GONE
            }

            // Formatted timestamp
            timeStampView?.text = formatMessageTime(itemView.context, message.timestampMillis)
            timeStampView?.visibility = View.VISIBLE

            readReceipt?.let { this@MessageAdapter.setReadReceiptTint(it, message.status) }
        }
    }

    inner class AudioMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val playButton: ImageView = itemView.findViewById(R.id.audio_play_button)
        internal val waveformSeekBar: WaveformSeekBar = itemView.findViewById(R.id.audio_waveform)
        internal val timeText: TextView = itemView.findViewById(R.id.audio_time)
        private val readReceipt: ImageView? = itemView.findViewById(R.id.read)
        private val timeStampView: TextView? = itemView.findViewById(R.id.timeStamp)

        /**
         * Resets the play icon and progress first, because a recycled holder may still show
         * another row's playback state.
         */
        fun bind(message: ChatMessage, isSelectionMode: Boolean) {
            playButton.setImageResource(R.drawable.ic_play_arrow_24px)
            waveformSeekBar.progress = 0f

            val audioPath = message.audioPath ?: ""
            // Reads the clip length on every bind with MediaMetadataRetriever; a missing path
            // gives 0.
            var totalDuration = getAudioDuration(audioPath)
            timeText.text = formatDuration(totalDuration)
            // The seek bar's maximum is in milliseconds, which matches player.currentPosition in
            // updateSeekBar and seekTo in the progress listener.
            waveformSeekBar.maxProgress = totalDuration.toFloat()

            // Formatted timestamp
            timeStampView?.text = formatMessageTime(itemView.context, message.timestampMillis)
            timeStampView?.visibility = View.VISIBLE

            // Catches Throwable and logs it, so a bad audio file never breaks the bind; the
            // waveform simply stays without samples.
            try {
                if (message.audioPath != null) {
                    val file = File(audioPath)
                    if (file.exists()) waveformSeekBar.setSampleFrom(file)
                }
            } catch (e: Throwable) {
                Log.e("Waveform", "CRASH-GUARD: Failed to set sample.", e)
            }

            // During selection a tap selects instead of playing. If this row already owns a live
            // player, the tap pauses or resumes it. Otherwise the previous owner is reset, which
            // releases the shared player, and this row starts fresh playback.
            playButton.setOnClickListener {
                if (isSelectionMode) {
                    toggleSelection(message.id)
                    return@setOnClickListener
                }
                val path = message.audioPath ?: return@setOnClickListener
                if (currentlyPlayingHolder == this && mediaPlayer != null) {
                    togglePlayback(path)
                } else {
                    currentlyPlayingHolder?.let { previous ->
                        val prevPath = messages.getOrNull(previous.adapterPosition)?.audioPath ?: ""
                        previous.resetUI(getAudioDuration(prevPath))
                    }
                    currentlyPlayingHolder = this
                    startPlayback(path, totalDuration)
                }
            }

            // Returning true during selection stops the seek bar from moving when the tap is meant
            // to select; only the lifting finger toggles, so one tap toggles once.
            waveformSeekBar.setOnTouchListener { _, event ->
                if (isSelectionMode) {
                    if (event.action == MotionEvent.ACTION_UP) toggleSelection(message.id)
                    true
                } else {
                    false
                }
            }

            // Seeks only on user drags outside selection mode. Programmatic progress updates from
            // updateSeekBar have fromUser false, so they never loop back into seekTo.
            waveformSeekBar.setOnProgressChanged(object : SeekBarOnProgressChanged {
                override fun onProgressChanged(waveformSeekBar: WaveformSeekBar, progress: Float, fromUser: Boolean) {
                    if (fromUser && this@MessageAdapter.mediaPlayer != null && !isSelectionMode) {
                        this@MessageAdapter.mediaPlayer?.seekTo(progress.toInt())
                    }
                }
            })

            readReceipt?.let { setReadReceiptTint(it, message.status) }
        }

        /**
         * Pausing also removes the tick callback, and resuming posts it again so that progress
         * moves on from the current point.
         */
        private fun togglePlayback(path: String) {
            mediaPlayer?.apply {
                if (isPlaying) {
                    pause()
                    playButton.setImageResource(R.drawable.ic_play_arrow_24px)
                    handler.removeCallbacks(updateSeekBar)
                } else {
                    start()
                    playButton.setImageResource(R.drawable.ic_pause_24px)
                    handler.post(updateSeekBar)
                }
            }
        }

        /**
         * Releases any existing player so that only one exists, then prepares the new one
         * synchronously. maxProgress is replaced with the player's own duration once it has been
         * prepared.
         */
        private fun startPlayback(path: String, totalDuration: Long) {
            mediaPlayer?.apply {
                try {
                    if (isPlaying) stop()
                    release()
                } catch (e: Exception) { }
            }
            mediaPlayer = null
            mediaPlayer = MediaPlayer().apply {
                try {
                    setDataSource(path)
                    prepare()
                    start()
                    waveformSeekBar.maxProgress = duration.toFloat()
                    playButton.setImageResource(R.drawable.ic_pause_24px)
                    handler.post(updateSeekBar)
                    // When the clip finishes, the row returns to the play icon and shows the full
                    // duration again.
                    setOnCompletionListener { resetUI(totalDuration) }
                } catch (e: IOException) {
                    resetUI(totalDuration)
                }
            }
        }

        /**
         * Releases whatever player the adapter holds, not only one started by this row, and
         * restores the idle look. With the default of 0 the time text reads "00:00". Ownership is
         * cleared only when this row held it.
         */
        fun resetUI(totalDuration: Long = 0L) {
            mediaPlayer?.apply {
                try {
                    if (isPlaying) stop()
                    release()
                } catch (e: Exception) { }
            }
            mediaPlayer = null
            playButton.setImageResource(R.drawable.ic_play_arrow_24px)
            waveformSeekBar.progress = 0f
            timeText.text = formatDuration(totalDuration)
            handler.removeCallbacks(updateSeekBar)
            if (currentlyPlayingHolder == this) currentlyPlayingHolder = null
        }

        /**
         * Polls every 100 ms while the player is playing. Once it is paused or finished, the
         * runnable stops rescheduling itself, so the loop also ends on its own.
         */
        private val updateSeekBar = object : Runnable {
            override fun run() {
                mediaPlayer?.let { player ->
                    if (player.isPlaying) {
                        val currentPosition = player.currentPosition
                        waveformSeekBar.progress = currentPosition.toFloat()
                        timeText.text = formatDuration(currentPosition.toLong())
                        handler.postDelayed(this, 100)
                    }
                }
            }
        }
    }

    /**
     * The typing placeholder's layout needs no per-message data, so bind sets nothing.
     */
    inner class AiTypingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // Nothing needed here for now
        }
    }
}
