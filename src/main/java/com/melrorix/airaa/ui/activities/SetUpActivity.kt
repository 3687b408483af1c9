/*
 * Collects a signed-in user's profile (name, birthday, sleep and wake times, vibe chips and photo)
 * and stores it in the Firebase Auth profile and a Firestore "users" document keyed by uid.
 * onCreate binds the views, wires the pickers, fills the name and photo from the Auth account,
 * then asks Firestore for saved values; these arrive later and replace whatever the fields hold at
 * that moment. The photo picker compresses the image off the main thread and keeps the result in
 * selectedImageUri, which saveUserProfile reads later. Saving checks the fields, updates the Auth
 * profile, merges the Firestore document and, only after both succeed, opens PermissionActivity as
 * a new task.
 */
package com.melrorix.airaa.ui.activities

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.melrorix.airaa.R
import com.melrorix.airaa.utils.MediaHelper
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SetUpActivity : BaseActivity() {

    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()

    // UI Components
    private lateinit var etName: EditText
    private lateinit var etBirthday: EditText
    private lateinit var etSleep: EditText
    private lateinit var etWake: EditText
    private lateinit var chipGroupVibes: ChipGroup
    private lateinit var btnContinue: TextView
    lateinit var pfpUser: ImageView
    private lateinit var uploadPfp: ImageView

    // Photo Picker
    var selectedImageUri: Uri? = null

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires. A null uri means the user cancelled, and nothing
     * changes. Compression runs on the IO dispatcher, then control moves back to Main because
     * Glide, the ImageView and the Toast must be used there.
     */
    private val pickImageLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            lifecycleScope.launch(Dispatchers.IO) {
                // Compress the picked image off the main thread
                val compressedFile = MediaHelper.compressAndSaveImage(this@SetUpActivity, uri)

                withContext(Dispatchers.Main) {
                    if (compressedFile != null) {
                        // Convert it back to a URI and update our global variable
                        val compressedUri = Uri.fromFile(compressedFile)
                        // The stored URI points at the compressed local file, not at the picked
                        // content URI. This file URI is what saveUserProfile passes to
                        // setPhotoUri.
                        selectedImageUri = compressedUri

                        Glide.with(this@SetUpActivity)
                            .load(compressedUri)
                            .circleCrop()
                            .into(pfpUser)
                    } else {
                        Toast.makeText(this@SetUpActivity, "Failed to process image", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These window settings run before setContentView. With decor fitting system windows, the
        // layout sits between the status bar and the navigation bar instead of drawing behind
        // them.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false
        windowInsetsController.isAppearanceLightNavigationBars = false

        window.decorView.setBackgroundColor(Color.WHITE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setContentView(R.layout.activity_set_up)

        // 1. Initialize Views
        etName = findViewById(R.id.user_name)
        etBirthday = findViewById(R.id.birthday_value)
        etSleep = findViewById(R.id.time_sleep)
        etWake = findViewById(R.id.time_awake)
        chipGroupVibes = findViewById(R.id.vibes_selection)
        btnContinue = findViewById(R.id.btnContinue)
        pfpUser = findViewById(R.id.pfp_user)
        uploadPfp = findViewById(R.id.upload_pfp)

        // 2. Setup Pickers
        setupDatePicker()
        setupTimePickers()

        // 3. Preload Existing Data from Auth & Firestore
        val currentUser = auth.currentUser
        if (currentUser != null) {
            // The Auth display name is only a first guess. If the Firestore document has a
            // non-empty displayName, fetchUserData overwrites it once the read completes.
            if (etName.text?.isEmpty() == true) etName.setText(currentUser.displayName)

            // Load the account profile picture into Glide
            currentUser.photoUrl?.let { photoUrl ->
                Glide.with(this)
                    .load(photoUrl)
                    .circleCrop()
                    .placeholder(R.drawable.bg_circle_25)
                    .into(pfpUser)
            }

            // Fetch saved profile from Firestore (Name, Birthday, Time Preferences and Selected Vibes)
            fetchUserData(currentUser.uid)
        }

        // 4. Set Listeners
        pfpUser.setOnClickListener {
            openGallery()
        }
        uploadPfp.setOnClickListener {
            openGallery()
        }
        btnContinue.setOnClickListener {
            saveUserProfile()
        }
    }

    private fun setupDatePicker() {
        etBirthday.setOnClickListener {
            // Each tap builds a fresh Calendar, so the limit moves with the current date rather
            // than being fixed when the activity opened.
            val calendar = Calendar.getInstance()

            // This gets the exact date exactly 18 years ago from today
            calendar.add(Calendar.YEAR, -18)
            val maxYear = calendar.get(Calendar.YEAR)
            val maxMonth = calendar.get(Calendar.MONTH)
            val maxDay = calendar.get(Calendar.DAY_OF_MONTH)

            // Open dialog defaulting to the maximum allowed date
            val datePickerDialog = DatePickerDialog(
                this,
                { _, selectedYear, selectedMonth, selectedDay ->
                    val formattedDate = "$selectedDay/${selectedMonth + 1}/$selectedYear"
                    etBirthday.setText(formattedDate)
                },
                maxYear, maxMonth, maxDay
            )

            // Only dates at least 18 years back can be picked
            datePickerDialog.datePicker.maxDate = calendar.timeInMillis

            datePickerDialog.show()
        }
    }

    private fun setupTimePickers() {
        etSleep.setOnClickListener {
            showTimePicker(etSleep)
        }
        etWake.setOnClickListener {
            showTimePicker(etWake)
        }
    }

    /**
     * Shared by the sleep and wake fields. The dialog opens at the current hour and minute in
     * 12-hour mode (is24HourView false), and the chosen time is written back into whichever
     * EditText was passed in.
     */
    private fun showTimePicker(editText: EditText) {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)

        val timePickerDialog = TimePickerDialog(this, { _, selectedHour, selectedMinute ->
            val isPM = selectedHour >= 12
            val amPm = if (isPM) "PM" else "AM"
            // Converts 0–23 to 12-hour form. For example, 22 becomes 10 PM and 12 becomes 0 PM,
            // which the next line corrects to 12 PM. Hour 0 stays AM and is also corrected to 12,
            // so 0:05 shows as "12:05 AM".
            var hour12 = if (isPM) selectedHour - 12 else selectedHour
            if (hour12 == 0) hour12 = 12

            // Format to "hh:mm AM/PM" (e.g., "10:30 PM")
            val formattedTime = String.format(Locale.getDefault(), "%02d:%02d %s", hour12, selectedMinute, amPm)
            editText.setText(formattedTime)
        }, hour, minute, false)

        timePickerDialog.show()
    }

    private fun openGallery() {
        pickImageLauncher.launch("image/*")
    }

    /**
     * Reads users/{uid} once. A missing document or a failed read leaves the fields as they are,
     * and failures are only logged. Each field is replaced only when its stored string is
     * non-empty, so absent keys do not clear anything the user typed.
     */
    private fun fetchUserData(uid: String) {
        db.collection("users").document(uid)
            .get()
            .addOnSuccessListener { document ->
                if (document.exists()) {
                    // 1. Restore birthday
                    val savedBirthday = document.getString("birthday")
                    if (!savedBirthday.isNullOrEmpty()) {
                        etBirthday.setText(savedBirthday)
                    }

                    // 2. Restore display name if available in DB
                    val savedName = document.getString("displayName")
                    if (!savedName.isNullOrEmpty()) {
                        etName.setText(savedName)
                    }

                    // 3. Restore saved sleep & wake times
                    val sleep = document.getString("sleepTime")
                    val wake = document.getString("wakeTime")
                    if (!sleep.isNullOrEmpty()) etSleep.setText(sleep)
                    if (!wake.isNullOrEmpty()) etWake.setText(wake)

                    // 4. Restore selected vibe history
                    val vibeString = document.getString("vibe")
                    if (!vibeString.isNullOrEmpty()) {
                        restoreVibeSelection(vibeString)
                    }
                }
            }
            .addOnFailureListener { e ->
                Log.e("SetUpActivity", "Failed to fetch user data", e)
            }
    }

    /**
     * Splits on commas and trims each part, which undoes the ", " join in saveUserProfile. For
     * example, "Calm, Focused" yields ["Calm", "Focused"]. A chip is checked only when its text
     * matches one entry exactly. Non-Chip children and names with no matching chip are skipped,
     * and no chip is ever unchecked here.
     */
    private fun restoreVibeSelection(vibeString: String) {
        val vibes = vibeString.split(",").map { it.trim() }

        for (i in 0 until chipGroupVibes.childCount) {
            val chip = chipGroupVibes.getChildAt(i) as? Chip
            if (chip != null && vibes.contains(chip.text.toString())) {
                chip.isChecked = true
            }
        }
    }

    private fun saveUserProfile() {
        val name = etName.text.toString().trim()
        val birthday = etBirthday.text.toString().trim()
        val sleepTime = etSleep.text.toString().trim()
        val wakeTime = etWake.text.toString().trim()

        // Collect selected multiple chips
        val selectedChipIds = chipGroupVibes.checkedChipIds
        // Checked ids are turned back into chip labels, so the stored value depends on the chip
        // text rather than on view ids.
        val vibesList = selectedChipIds.map { id ->
            findViewById<Chip>(id).text.toString()
        }
        val vibe = vibesList.joinToString(", ")

        // Only the name and birthday are required. Empty sleep time, wake time or vibe values are
        // still written as empty strings.
        if (name.isEmpty() || birthday.isEmpty()) {
            Toast.makeText(this, "Please fill in Name and Birthday", Toast.LENGTH_SHORT).show()
            return
        }

        // With no signed-in user the method returns without any message.
        val currentUser = auth.currentUser ?: return

        val requestBuilder = UserProfileChangeRequest.Builder()
            .setDisplayName(name)

        // Attach the picked photo if one was chosen
        if (selectedImageUri != null) {
            requestBuilder.setPhotoUri(selectedImageUri)
        }

        // The Firestore write is nested inside this completion callback, so it only happens after
        // the Auth profile update succeeds. If that update fails, nothing reaches Firestore.
        currentUser.updateProfile(requestBuilder.build())
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The email is copied from the Auth account and can be null when the account
                    // has none.
                    val userMap = hashMapOf(
                        "displayName" to name,
                        "birthday" to birthday,
                        "sleepTime" to sleepTime,
                        "wakeTime" to wakeTime,
                        "vibe" to vibe,
                        "email" to currentUser.email
                    )

                    db.collection("users").document(currentUser.uid)
                        .set(userMap, SetOptions.merge())
                        .addOnSuccessListener {
                            Toast.makeText(this, "Profile Setup Complete!", Toast.LENGTH_SHORT).show()
                            navigateToNext()
                        }
                        .addOnFailureListener { e ->
                            Toast.makeText(this, "Error saving to DB: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                } else {
                    Toast.makeText(this, "Failed to update profile info", Toast.LENGTH_SHORT).show()
                }
            }
    }

    private fun navigateToNext() {
        val intent = Intent(this, PermissionActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the task's back stack, so pressing back from
        // PermissionActivity cannot return to this setup screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

}
