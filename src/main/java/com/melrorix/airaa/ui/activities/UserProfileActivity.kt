/*
 * Shows the signed-in user's profile screen: a header with name, join month and round photo, then
 * a list built once from Firestore fields, a theme preference and local chat and call counts. A
 * photo change goes from a popup menu to the image picker, through MediaHelper compression on the
 * IO dispatcher, then to Glide and a Firebase Auth profile update that stores the local file URI.
 * Logout and account deletion each pass through a confirmation dialog. Deletion removes the Auth
 * user first and the Firestore "users" document second, and falls back to logout when Firebase
 * demands a recent sign-in. The nested UnifiedItem and UnifiedProfileAdapter draw the list with
 * two row layouts, and header rows reuse the action row layout.
 */
package com.melrorix.airaa.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.auth.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.melrorix.airaa.R
import com.melrorix.airaa.data.db.ChatDatabase
import com.melrorix.airaa.data.model.CustomMenuItem
import com.melrorix.airaa.ui.adapters.CustomMenuAdapter
import com.melrorix.airaa.utils.MediaHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await

class UserProfileActivity : BaseActivity() {

    /**
     * These views are assigned in onCreate after setContentView. setupHeader,
     * loadUnifiedProfileData and the picker callback all read them, so none of those may run
     * before that point.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var userNameTextView: TextView
    private lateinit var joiningDateTextView: TextView
    /**
     * setupHeader, the picker callback and deleteProfilePicture all write this view, and the last
     * one set wins.
     */
    internal lateinit var profileImageView: ImageView
    private lateinit var editProfileImageButton: ImageView

    private val firestore = FirebaseFirestore.getInstance()
    /**
     * Lazy, so getDatabase gets the activity only on first use inside loadUnifiedProfileData's
     * coroutine, not during field initialisation.
     */
    private val db by lazy { ChatDatabase.getDatabase(this) }
    private val auth = FirebaseAuth.getInstance()

    /**
     * Registered as a property initializer, so it runs during construction, before the activity
     * starts, as registerForActivityResult requires. GetContent returns a null Uri when the user
     * backs out of the picker, and nothing happens in that case.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                // Compression runs off the main thread. The result is handed back to Main because
                // Glide loading into a view and Toast both need the UI thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    val compressedFile = MediaHelper.compressAndSaveImage(this@UserProfileActivity, uri)
                    withContext(Dispatchers.Main) {
                        if (compressedFile != null) {
                            val fileUri = Uri.fromFile(compressedFile)
                            Glide.with(this@UserProfileActivity)
                                .load(fileUri)
                                .circleCrop()
                                .into(profileImageView)
                            updateUserProfilePhoto(fileUri)
                        } else {
                            Toast.makeText(this@UserProfileActivity, "Failed to save image", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }

        window.decorView.setBackgroundColor(Color.WHITE)
        // The action bar may be absent, hence the safe call. The layout's own back_button closes
        // the screen either way.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_user_profile)

        findViewById<View>(R.id.back_button).setOnClickListener { finish() }

        recyclerView = findViewById(R.id.recyclerView_personal_info)
        userNameTextView = findViewById(R.id.user_name)
        joiningDateTextView = findViewById(R.id.joining_date)
        profileImageView = findViewById(R.id.pfp_user)
        editProfileImageButton = findViewById(R.id.pfp_edit)

        editProfileImageButton.setOnClickListener { showEditPhotoMenu(it) }

        recyclerView.layoutManager = LinearLayoutManager(this)

        // The header is filled at once from the cached Auth user. The list stays empty until the
        // coroutine below finishes its Firestore read and DAO queries.
        setupHeader()
        loadUnifiedProfileData()
    }

    /**
     * Builds the whole list in one coroutine on lifecycleScope, which uses the main dispatcher,
     * and attaches a new adapter only at the end. The coroutine is cancelled if the activity is
     * destroyed first, so no adapter is set in that case.
     */
    private fun loadUnifiedProfileData() {
        lifecycleScope.launch {
            val combinedList = ArrayList<UnifiedItem>()

            // These defaults stay only when no user is signed in. In that case "Loading..." is
            // shown as a final value, because every signed-in branch below overwrites all three.
            var userBirthday = "Loading..."
            var userVibe = "Loading..."
            var userSleep = "Loading..."
            val currentUser = Firebase.auth.currentUser
            val currentUserId = currentUser?.uid ?: ""

            val sharedPreferences = getSharedPreferences("ThemePrefs", MODE_PRIVATE)
            val selectedTheme = sharedPreferences.getString("selectedTheme", "Default") ?: "Default"

            // There are three outcomes. An existing document gives the stored fields, with "Not
            // set" for each missing one. A missing document gives "Not set" for all three fields.
            // Any exception, such as a network failure, gives "Error" for all three.
            if (currentUser != null) {
                try {
                    val doc = firestore.collection("users").document(currentUserId).get().await()
                    if (doc.exists()) {
                        userBirthday = doc.getString("birthday") ?: "Not set"
                        userVibe = doc.getString("vibe") ?: "Not set"

                        val sStart = doc.getString("sleepTime") ?: "??"
                        val sEnd = doc.getString("wakeTime") ?: "??"
                        // For example, sleepTime "23:00" with no wakeTime shows "23:00 - ??".
                        userSleep = "$sStart - $sEnd"
                    } else {
                        userBirthday = "Not set"
                        userVibe = "Not set"
                        userSleep = "Not set"
                    }
                } catch (e: Exception) {
                    Log.e("UserProfile", "Failed to load profile", e)
                    userBirthday = "Error"
                    userVibe = "Error"
                    userSleep = "Error"
                }
            }

            combinedList.add(UnifiedItem.Header("PERSONAL INFO"))
            val userDisplayName = currentUser?.displayName ?: "User"

            combinedList.add(UnifiedItem.Info("Display Name", userDisplayName))
            combinedList.add(UnifiedItem.Info("Birthday", userBirthday))
            combinedList.add(UnifiedItem.Info("Vibe", userVibe))
            combinedList.add(UnifiedItem.Info("Sleep Schedule", userSleep))
            combinedList.add(UnifiedItem.Info("Theme", selectedTheme))

            // first() takes one emission and stops collecting. Messages or calls added while the
            // screen is open therefore do not change these counts.
            val messages = db.chatMessageDao().getAllMessages(currentUserId).first()
            val calls = db.callLogDao().getAllCalls().first()

            val totalMessages = messages.size
            // Only the exact strings "COMPLETED" and "MISSED" are counted. A call with any other
            // callType appears in neither figure.
            val totalCompletedCalls = calls.count { it.callType == "COMPLETED" }
            val totalMissedCalls = calls.count { it.callType == "MISSED" }

            // Chat duration is estimated at 1.5 minutes per message
            val calculatedMinutes = totalMessages * 1.5
            // Example: 100 messages gives 150.0 minutes, so hours is 2 and mins is 30, shown as
            // "2h 30m". 3 messages gives 4.5 minutes, and toInt truncates that to "4m".
            val hours = (calculatedMinutes / 60).toInt()
            val mins = (calculatedMinutes % 60).toInt()

            val durationString = if (hours > 0) "${hours}h ${mins}m" else "${mins}m"

            combinedList.add(UnifiedItem.Header("STATS"))
            combinedList.add(UnifiedItem.Info("Chat Duration", durationString))
            combinedList.add(UnifiedItem.Info("Messages Exchanged", "$totalMessages"))
            combinedList.add(UnifiedItem.Info("Calls Made", "$totalCompletedCalls"))
            combinedList.add(UnifiedItem.Info("Missed Calls", "$totalMissedCalls"))

            combinedList.add(UnifiedItem.Header("ACCOUNT"))

            // The click lambda below matches these ids as strings. Renaming one here without
            // changing it there leaves the row doing nothing.
            combinedList.add(UnifiedItem.Action(id = "logout", title = "Logout", iconRes = R.drawable.ic_logout_24px, isDestructive = false))

            combinedList.add(UnifiedItem.Action(id = "delete_account", title = "Delete Account", iconRes = R.drawable.ic_delete_24px, isDestructive = true))

            val adapter = UnifiedProfileAdapter(combinedList) { actionItem ->
                if (actionItem.id == "logout") {
                    showLogoutConfirmation()
                } else if (actionItem.id == "delete_account") {
                    showDeleteAccountConfirmation()
                }
            }
            recyclerView.adapter = adapter
        }
    }

    private fun showLogoutConfirmation() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Logout")
            .setMessage("Are you sure you want to logout?")
            .setPositiveButton("Logout") { _, _ ->
                performLogout()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * The Firebase sign-out is immediate. Navigation waits on the Google client's sign-out task,
     * and addOnCompleteListener fires whether that task succeeds or fails, so the user always
     * reaches the login screen.
     */
    private fun performLogout() {
        auth.signOut()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        val mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        mGoogleSignInClient.signOut().addOnCompleteListener {
            navigateToLogin()
        }
    }

    private fun showDeleteAccountConfirmation() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Delete Account")
            .setMessage("This action is irreversible. All your data will be lost. Are you sure?")
            .setPositiveButton("Delete") { _, _ ->
                deleteAccount()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Order matters. The Auth account is deleted first, and the Firestore document only after that
     * succeeds. If Auth deletion fails, the document is left untouched. Once Auth deletion has
     * succeeded, both Firestore outcomes still navigate to login.
     */
    private fun deleteAccount() {
        val user = auth.currentUser ?: return
        val uid = user.uid

        user.delete().addOnSuccessListener {
            firestore.collection("users").document(uid).delete()
                .addOnSuccessListener {
                    Log.d("UserProfile", "User data deleted from Firestore")
                    Toast.makeText(this, "Account deleted successfully.", Toast.LENGTH_SHORT).show()
                    navigateToLogin()
                }
                .addOnFailureListener { e ->
                    Log.e("UserProfile", "Account deleted but Firestore data failed: ${e.message}")
                    navigateToLogin()
                }

        }.addOnFailureListener { e ->
            if (e is FirebaseAuthRecentLoginRequiredException) {
                showReauthDialog()
            } else {
                Toast.makeText(this, "Error deleting account: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun showReauthDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Security Check Required")
            .setMessage("For security reasons, you must sign in again before deleting your account permanently.")
            .setPositiveButton("Log Out & Sign In") { _, _ ->
                performLogout()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back on the login
     * screen cannot return here.
     */
    private fun navigateToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Reads the cached Auth user synchronously. The name falls back to "User". The creation
     * timestamp in milliseconds is formatted as "MMM yyyy" in the device locale, giving a short
     * month name and a four-digit year.
     */
    private fun setupHeader() {
        val user = Firebase.auth.currentUser
        userNameTextView.text = user?.displayName ?: "User"
        val creationTimestamp = user?.metadata?.creationTimestamp
        if (creationTimestamp != null) {
            val date = Date(creationTimestamp)
            val formatter = SimpleDateFormat("MMM yyyy", Locale.getDefault())
            val dateString = formatter.format(date)
            joiningDateTextView.text = "Connected with Airraa since $dateString"
        } else {
            joiningDateTextView.text = "Connected with Airraa"
        }

        val photoUrl = user?.photoUrl
        if (photoUrl != null) {
            // The placeholder shows while Glide loads. With no photoUrl the same drawable is set
            // directly, so both paths look alike.
            Glide.with(this).load(photoUrl).circleCrop().placeholder(R.drawable.bg_circle_25).into(profileImageView)
        } else {
            profileImageView.setImageResource(R.drawable.bg_circle_25)
        }
    }

    /**
     * The menu is built from the user as they are when the menu opens. "delete_pfp" is offered
     * only if the Auth profile currently has a photoUrl.
     */
    private fun showEditPhotoMenu(anchor: View) {
        val user = auth.currentUser
        val menuItems = mutableListOf<CustomMenuItem>()
        menuItems.add(CustomMenuItem("add_pfp", "Add Profile Picture", R.drawable.ic_image_24px))

        if (user?.photoUrl != null) {
            menuItems.add(CustomMenuItem("delete_pfp", "Delete Profile Picture", R.drawable.ic_delete_24px))
        }

        showCustomPopupMenu(this, anchor, menuItems) { actionItem ->
            if (actionItem.id == "add_pfp") {
                pickImageLauncher.launch("image/*")
            } else if (actionItem.id == "delete_pfp") {
                deleteProfilePicture()
            }
        }
    }

    /**
     * A null photo URI clears the Auth profile photo.
     */
    private fun deleteProfilePicture() {
        val user = auth.currentUser ?: return
        val profileUpdates = UserProfileChangeRequest.Builder().setPhotoUri(null).build()
        user.updateProfile(profileUpdates).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Clearing cancels any Glide load still targeting the view, so a late load cannot
                // overwrite the placeholder.
                Glide.with(this).clear(profileImageView)
                profileImageView.setImageResource(R.drawable.bg_circle_25)
                Toast.makeText(this, "Profile picture removed.", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Failed to remove picture.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only reports the outcome with a toast. The picker callback has already shown the new image,
     * and this method does not change the view.
     */
    internal fun updateUserProfilePhoto(uri: Uri) {
        val user = auth.currentUser ?: return
        val profileUpdates = UserProfileChangeRequest.Builder().setPhotoUri(uri).build()
        user.updateProfile(profileUpdates).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Toast.makeText(this, "Profile photo updated!", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Failed to update photo.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The context must be an Activity because it is cast below, and any other Context throws
     * ClassCastException. While the popup is open, a dim layer sits on the decor view and, on API
     * 31+, the content view is blurred. The dismiss listener removes both.
     */
    private fun showCustomPopupMenu(context: Context, anchor: View, items: List<CustomMenuItem>, onItemSelected: (CustomMenuItem) -> Unit) {
        val inflater = LayoutInflater.from(context)
        val popupView = inflater.inflate(R.layout.popup_custom_menu, null)
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.menu_recycler_view)
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true

        val activityContentView = (context as Activity).findViewById<View>(android.R.id.content)
        val windowDecorView = context.window.decorView

        val dim = ColorDrawable(Color.BLACK)
        // Bounds are taken from the decor view's size when the popup opens. Alpha 127 out of 255
        // darkens the screen by about half.
        dim.setBounds(0, 0, windowDecorView.width, windowDecorView.height)
        dim.alpha = 127
        windowDecorView.overlay.add(dim)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // RenderEffect exists only from API 31 (S). Older devices get the dim layer alone.
            val blurEffect = RenderEffect.createBlurEffect(20f, 20f, Shader.TileMode.CLAMP)
            activityContentView.setRenderEffect(blurEffect)
        }

        // Runs on every dismissal path: a selection, an outside touch, or back, which the
        // focusable popup receives.
        popupWindow.setOnDismissListener {
            windowDecorView.overlay.remove(dim)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                activityContentView.setRenderEffect(null)
            }
        }

        val adapter = CustomMenuAdapter(items) { selectedItem ->
            onItemSelected(selectedItem)
            popupWindow.dismiss()
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // Zero offsets place the popup just below the anchor, aligned to its left edge.
        popupWindow.showAsDropDown(anchor, 0, 0)
    }

    /**
     * Three row kinds feed UnifiedProfileAdapter. Because the class is sealed, the when
     * expressions in the adapter are exhaustive without an else branch.
     */
    sealed class UnifiedItem {
        data class Header(val title: String) : UnifiedItem()
        data class Info(val label: String, val value: String) : UnifiedItem()
        /**
         * isDestructive chooses the theme's error colour for the title and icon instead of white
         * text with a primary-coloured icon.
         */
        data class Action(val id: String, val title: String, val iconRes: Int, val isDestructive: Boolean = false) : UnifiedItem()
    }

    class UnifiedProfileAdapter(
        private val items: List<UnifiedItem>,
        private val onActionClick: (UnifiedItem.Action) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            private const val TYPE_HEADER = 0
            private const val TYPE_INFO = 1
            private const val TYPE_ACTION = 2
        }

        /**
         * Maps each row kind to a view-type constant, so RecyclerView recycles holders only within
         * the same type.
         */
        override fun getItemViewType(position: Int): Int {
            return when(items[position]) {
                is UnifiedItem.Header -> TYPE_HEADER
                is UnifiedItem.Info -> TYPE_INFO
                is UnifiedItem.Action -> TYPE_ACTION
            }
        }

        /**
         * Only TYPE_INFO gets its own layout. Headers and actions both inflate
         * item_account_setting into an ActionViewHolder, which is why onBindViewHolder casts
         * header rows to ActionViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_INFO) {
                val view = inflater.inflate(R.layout.item_profile_info, parent, false)
                InfoViewHolder(view)
            } else {
                val view = inflater.inflate(R.layout.item_account_setting, parent, false)
                ActionViewHolder(view)
            }
        }

        /**
         * Each bind method sets the visibility, typeface, alpha, background, clickability and
         * listener that the other one changes. This keeps rows correct if a holder ends up showing
         * a different row kind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val item = items[position]) {
                is UnifiedItem.Info -> (holder as InfoViewHolder).bind(item)
                is UnifiedItem.Header -> (holder as ActionViewHolder).bindHeader(item)
                is UnifiedItem.Action -> (holder as ActionViewHolder).bindAction(item, onActionClick)
            }
        }

        override fun getItemCount(): Int = items.size

        class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val labelText: TextView = itemView.findViewById(R.id.info_label)
            private val valueText: TextView = itemView.findViewById(R.id.info_value)

            fun bind(item: UnifiedItem.Info) {
                labelText.text = item.label
                valueText.text = item.value
                // If the value view sits in a LinearLayout with zero weight, it becomes width 0
                // and weight 1. It then fills the space after the label, so END gravity
                // right-aligns the text. After the first bind the weight is 1 and the block is
                // skipped.
                valueText.gravity = Gravity.END
                val params = valueText.layoutParams
                if (params is LinearLayout.LayoutParams && params.weight == 0f) {
                    params.width = 0
                    params.weight = 1f
                    valueText.layoutParams = params
                }
            }
        }

        class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val title: TextView = itemView.findViewById(R.id.item_title)
            private val icon: ImageView = itemView.findViewById(R.id.item_icon)
            private val container: View = itemView.findViewById(R.id.container)

            fun bindHeader(item: UnifiedItem.Header) {
                val context = itemView.context
                title.text = item.title
                icon.visibility = View.GONE
                val primaryColor = getThemeColor(context, com.google.android.material.R.attr.colorPrimary)
                title.setTextColor(primaryColor)
                title.setTypeface(null, Typeface.BOLD)
                title.alpha = 0.8f
                // Headers drop the listener, clickability and background that an earlier action
                // bind may have left, so they show no ripple and ignore taps.
                itemView.setOnClickListener(null)
                itemView.isClickable = false
                itemView.background = null
            }

            fun bindAction(item: UnifiedItem.Action, onClick: (UnifiedItem.Action) -> Unit) {
                val context = itemView.context
                title.text = item.title
                icon.visibility = View.VISIBLE
                icon.setImageResource(item.iconRes)
                title.setTypeface(null, Typeface.NORMAL)
                title.alpha = 1.0f
                val outValue = TypedValue()
                // Resolving with resolveRefs true gives the ripple drawable's resourceId for the
                // current theme, which is applied as the row background.
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                itemView.setBackgroundResource(outValue.resourceId)
                itemView.isClickable = true

                if (item.isDestructive) {
                    val errorColor = getThemeColor(context, com.google.android.material.R.attr.colorError)
                    title.setTextColor(errorColor)
                    icon.setColorFilter(errorColor)
                } else {
                    // Plain actions use a fixed white title rather than a theme colour, while the
                    // icon takes colorPrimary.
                    title.setTextColor(Color.WHITE)
                    val primaryColor = getThemeColor(context, com.google.android.material.R.attr.colorPrimary)
                    icon.setColorFilter(primaryColor)
                }

                itemView.setOnClickListener { onClick(item) }
            }

            /**
             * Returns the resolved data field, which is a usable colour only when the attribute
             * resolves to a colour value. If the theme lacks the attribute, the TypedValue is left
             * unfilled and this returns 0, which is transparent.
             */
            private fun getThemeColor(context: Context, attr: Int): Int {
                val typedValue = TypedValue()
                context.theme.resolveAttribute(attr, typedValue, true)
                return typedValue.data
            }
        }
    }
}
