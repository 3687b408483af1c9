/*
 * Runs the chat screen: it builds a ChatViewModel over a ChatRepository wired to the local
 * database and the network service, then turns user input into view-model calls and view-model
 * flows into UI updates. Text, images and voice recordings each take their own path. Images are
 * compressed and Base64-encoded off the main thread, and recordings are captured with
 * MediaRecorder into the app's audio folder and encoded when stopped. The recorder field doubles
 * as the recording flag, and both the mic button's icon and its click action depend on it and on
 * whether the text box is blank.
 */
package com.melrorix.airaa.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.melrorix.airaa.R
import com.melrorix.airaa.data.db.ChatDatabase
import com.melrorix.airaa.data.network.RetrofitClient
import com.melrorix.airaa.data.repository.ChatRepository
import com.melrorix.airaa.ui.adapters.MessageAdapter
import com.melrorix.airaa.ui.viewmodel.ChatViewModel
import com.melrorix.airaa.utils.MediaHelper
import com.melrorix.airaa.utils.getAiNickname
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatActivity : BaseActivity() {

    internal lateinit var viewModel: ChatViewModel
    private lateinit var adapter: MessageAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var editText: EditText
    private lateinit var micButton: ImageView
    /**
     * Non-null exactly while a recording is running; afterTextChanged and the mic click handler
     * both branch on it.
     */
    private var recorder: MediaRecorder? = null
    internal var recordingFile: File? = null

    /**
     * A null uri means the picker was dismissed, so nothing is sent.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) sendImage(uri)
    }

    /**
     * Only a denial is reported; a grant does not start recording, so the user taps the mic again.
     */
    private val micPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) Toast.makeText(this, "Microphone permission is needed for voice messages", Toast.LENGTH_SHORT).show()
    }

    /**
     * Null when nobody is signed in; the text, image and voice send paths all return early on
     * null, so nothing is sent without a user id.
     */
    private fun currentUid(): String? = FirebaseAuth.getInstance().currentUser?.uid

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        // The factory below hands this repository to a new view model only when the provider has
        // to create one; after a configuration change the existing view model is returned and this
        // repository goes unused.
        val repository = ChatRepository(ChatDatabase.getDatabase(this), RetrofitClient.create(), Gson())
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ChatViewModel(repository) as T
        })[ChatViewModel::class.java]

        recyclerView = findViewById(R.id.recyclerView)
        editText = findViewById(R.id.editText)
        micButton = findViewById(R.id.mic)
        adapter = MessageAdapter(mutableListOf())
        // stackFromEnd keeps a short conversation pinned to the bottom, next to the input box.
        recyclerView.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        recyclerView.adapter = adapter

        // setupSelection must run after adapter is assigned because it sets the adapter's
        // callback; observeViewModel comes last so every view it touches has been looked up first.
        setupHeader()
        setupInput()
        setupSearch()
        setupSelection()
        observeViewModel()
    }

    private fun setupHeader() {
        findViewById<TextView>(R.id.name_airaa).text = getAiNickname(this)
        findViewById<View>(R.id.account).setOnClickListener {
            startActivity(Intent(this, AccountActivity::class.java))
        }
        findViewById<View>(R.id.vert_menu).setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle("Clear chat")
                .setMessage("Delete all messages?")
                .setPositiveButton("Clear") { _, _ -> viewModel.deleteAllMessages() }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    private fun setupInput() {
        // Only the keyboard's send action is consumed; returning false for any other action leaves
        // its default handling in place.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendText()
                true
            } else false
        }
        // The mic turns into the send button while there is text to send.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // While recording, the icon stays on pause, so typing cannot swap away the stop
                // control.
                if (recorder == null) {
                    micButton.setImageResource(if (s.isNullOrBlank()) R.drawable.ic_graphic_eq_24px else R.drawable.ic_send_24px)
                }
            }
        })
        micButton.setOnClickListener {
            // Order matters: an active recording is stopped first even if text was typed
            // meanwhile, so a tap can never start a second recorder.
            when {
                recorder != null -> stopRecordingAndSend()
                editText.text.isNotBlank() -> sendText()
                else -> startRecording()
            }
        }
        findViewById<View>(R.id.image_menu).setOnClickListener { pickImageLauncher.launch("image/*") }
    }

    private fun sendText() {
        val text = editText.text.toString().trim()
        // Both checks return before the box is cleared, so the text stays when no user is signed
        // in, and whitespace-only input is ignored.
        val uid = currentUid() ?: return
        if (text.isEmpty()) return
        viewModel.sendMessage(text, uid)
        editText.text.clear()
    }

    private fun sendImage(uri: Uri) {
        val uid = currentUid() ?: return
        // The caption is read now on the main thread, before the IO work starts; the box is
        // cleared only after a successful send.
        val caption = editText.text.toString().trim()
        lifecycleScope.launch(Dispatchers.IO) {
            val file = MediaHelper.compressAndSaveImage(this@ChatActivity, uri)
            // NO_WRAP keeps the Base64 on one line with no inserted line breaks, which suits
            // embedding it in a JSON field.
            val base64 = file?.let { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) }
            // UI and view-model calls switch back to the main thread; a null file from compression
            // leads to the toast instead.
            withContext(Dispatchers.Main) {
                if (file != null && base64 != null) {
                    viewModel.sendImage(file, base64, caption, uid)
                    editText.text.clear()
                } else {
                    Toast.makeText(this@ChatActivity, "Failed to process image", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun startRecording() {
        // Permission is checked on every start because the user can revoke it while the app is
        // running.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        val file = newAudioFile("voice")
        try {
            @Suppress("DEPRECATION")
            val newRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(this) else MediaRecorder()
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start; calling a step out of order throws.
            newRecorder.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
            // State is stored only after start succeeds, so after a failure recorder stays null
            // and the next tap tries again.
            recorder = newRecorder
            recordingFile = file
            micButton.setImageResource(R.drawable.ic_pause_24px)
            Toast.makeText(this, "Recording... tap again to send", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e("ChatActivity", "Recording failed to start", e)
            Toast.makeText(this, "Could not start recording", Toast.LENGTH_SHORT).show()
        }
    }

    /** Recordings and the agent's audio replies are both kept in the app's audio folder. */
    private fun newAudioFile(prefix: String) =
        File(File(filesDir, "audio").apply { mkdirs() }, "${prefix}_${System.currentTimeMillis()}.m4a")

    private fun stopRecordingAndSend() {
        // uid and file are captured before the fields are cleared below, and the checks further
        // down rely on these copies.
        val uid = currentUid()
        val file = recordingFile
        try {
            // stop() throws when no valid audio was captured, for example on a very quick double
            // tap; the error is logged and cleanup goes on.
            recorder?.stop()
        } catch (e: Exception) {
            Log.e("ChatActivity", "Recording failed to stop", e)
        }
        // Release and reset happen whether stop worked or not, so the button returns to its idle
        // mic icon.
        recorder?.release()
        recorder = null
        recordingFile = null
        micButton.setImageResource(R.drawable.ic_graphic_eq_24px)
        // A zero-length file is treated like a missing one, since there is no audio to send.
        if (uid == null || file == null || !file.exists() || file.length() == 0L) {
            Toast.makeText(this, "Recording failed", Toast.LENGTH_SHORT).show()
            return
        }
        // The whole recording is read into memory and encoded in one piece, then passed on
        // together with the File itself.
        viewModel.sendAudio(file, Base64.encodeToString(file.readBytes(), Base64.NO_WRAP), uid)
    }

    private fun setupSearch() {
        val searchLayout = findViewById<View>(R.id.search_layout)
        val searchText = findViewById<EditText>(R.id.search_text)
        // Opening only shows the search bar; the query runs on the keyboard's search action, not
        // as each character is typed.
        findViewById<View>(R.id.search_button).setOnClickListener {
            searchLayout.visibility = View.VISIBLE
            searchText.requestFocus()
        }
        searchText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                viewModel.performSearch(searchText.text.toString())
                true
            } else false
        }
        // The arrows only ask the view model to move; their enabled state and the scrolling come
        // back through searchNavState and scrollToPosition.
        findViewById<View>(R.id.search_up).setOnClickListener { viewModel.navigateSearch(goDown = false) }
        findViewById<View>(R.id.search_down).setOnClickListener { viewModel.navigateSearch(goDown = true) }
        // Closing resets the view model's search as well as the text before the bar is hidden.
        findViewById<View>(R.id.search_close).setOnClickListener {
            viewModel.clearSearch()
            searchText.text.clear()
            searchLayout.visibility = View.GONE
        }
    }

    private fun setupSelection() {
        val deleteButton = findViewById<View>(R.id.delete_messages)
        // The delete button is visible only while the adapter reports selection mode.
        adapter.onSelectionModeChange = { selecting ->
            deleteButton.visibility = if (selecting) View.VISIBLE else View.GONE
        }
        deleteButton.setOnClickListener {
            // toList copies the ids before clearSelection empties the adapter's selection.
            viewModel.deleteSelectedMessages(adapter.getSelectedIds().toList())
            adapter.clearSelection()
        }
    }

    private fun observeViewModel() {
        val statusText = findViewById<TextView>(R.id.status)
        val statusDot = findViewById<ImageView>(R.id.status_dot)
        val searchUp = findViewById<View>(R.id.search_up)
        val searchDown = findViewById<View>(R.id.search_down)

        // Each flow gets its own coroutine because collect suspends until lifecycleScope is
        // cancelled when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.messages.collect { messages ->
                adapter.updateList(messages)
                // Every emission jumps to the newest message at the bottom, whatever caused the
                // list to change.
                if (messages.isNotEmpty()) recyclerView.scrollToPosition(messages.lastIndex)
            }
        }
        lifecycleScope.launch {
            viewModel.aiStatus.collect { state ->
                statusText.text = state.text
                statusDot.visibility = if (state.isDotVisible) View.VISIBLE else View.GONE
                // Red marks the recording state; every other state shows green.
                statusDot.setColorFilter(if (state.isRecordingRed) Color.RED else Color.GREEN)
            }
        }
        lifecycleScope.launch {
            // A null event only returns from this emission's lambda, so resetEvent runs once for
            // each real event and never for the cleared value.
            viewModel.eventFlow.collect { event ->
                when (event) {
                    ChatViewModel.UiEvent.PlaySentSound -> playSound(R.raw.send)
                    ChatViewModel.UiEvent.PlayReceivedSound -> playSound(R.raw.receive)
                    is ChatViewModel.UiEvent.SaveAudioFile -> saveAiAudio(event.base64Data)
                    null -> return@collect
                }
                viewModel.resetEvent()
            }
        }
        lifecycleScope.launch { viewModel.activeSearchMatch.collect { adapter.setCurrentMatch(it) } }
        lifecycleScope.launch { viewModel.scrollToPosition.collect { recyclerView.scrollToPosition(it) } }
        lifecycleScope.launch {
            viewModel.searchNavState.collect { nav ->
                searchUp.isEnabled = nav.canGoUp
                // Disabled arrows are also dimmed to 40% opacity, not just made unclickable.
                searchUp.alpha = if (nav.canGoUp) 1f else 0.4f
                searchDown.isEnabled = nav.canGoDown
                searchDown.alpha = if (nav.canGoDown) 1f else 0.4f
            }
        }
        lifecycleScope.launch {
            viewModel.toastMessage.collect { Toast.makeText(this@ChatActivity, it, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Decoding and writing run on IO; the view model hears about the file only when the write
     * succeeded, and a failure is just logged.
     */
    private fun saveAiAudio(base64Data: String) {
        lifecycleScope.launch {
            val file = withContext(Dispatchers.IO) {
                try {
                    newAudioFile("ai").apply { writeBytes(Base64.decode(base64Data, Base64.DEFAULT)) }
                } catch (e: Exception) {
                    Log.e("ChatActivity", "Could not save the reply audio", e)
                    null
                }
            }
            if (file != null) viewModel.handleSavedAudioResponse(file)
        }
    }

    /**
     * create returns null when the sound cannot be prepared, and ?. then skips playback; each
     * player releases itself on completion, so overlapping sounds each get their own instance.
     */
    private fun playSound(resId: Int) {
        try {
            MediaPlayer.create(this, resId)?.apply {
                setOnCompletionListener { it.release() }
                start()
            }
        } catch (e: Exception) {
            Log.e("ChatActivity", "Could not play sound", e)
        }
    }

    /**
     * A recorder still running when the screen goes away is released here; its partial recording
     * is not sent.
     */
    override fun onDestroy() {
        recorder?.release()
        recorder = null
        super.onDestroy()
    }
}
