/*
 * Shows the account screen as a two-row list that opens either the profile screen or a theme
 * picker. The rows reuse UserProfileActivity's item and adapter types, and the click callback
 * switches on each row's id string. Choosing a theme stores its name in shared preferences and
 * then recreates the activity, so the screen is rebuilt with the stored choice already in place.
 */
package com.melrorix.airaa.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.melrorix.airaa.R
import com.melrorix.airaa.data.model.Theme

class AccountActivity : BaseActivity() {

    // One entry for each theme name that BaseActivity applies.
    private val themes = listOf(
        Theme("Default", R.color.default_1),
        Theme("Orange", R.color.orange_primary),
        Theme("Purple", R.color.purple_primary),
        Theme("Yellow", R.color.yellow_primary),
        Theme("Red", R.color.red),
        Theme("Pink", R.color.pink_primary),
        Theme("Brown", R.color.brown_primary),
        Theme("Green", R.color.green),
        Theme("DarkBlue", R.color.dark_blue_primary)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_account)
        findViewById<View>(R.id.back_button).setOnClickListener { finish() }

        // These ids must match the strings in the click callback below; a row whose id has no
        // branch there does nothing when tapped.
        val items = listOf(
            UserProfileActivity.UnifiedItem.Action("profile", "Profile", R.drawable.ic_person_24px),
            UserProfileActivity.UnifiedItem.Action("theme", "Theme", R.drawable.ic_color_24px)
        )
        val recyclerView = findViewById<RecyclerView>(R.id.account_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = UserProfileActivity.UnifiedProfileAdapter(items) { item ->
            when (item.id) {
                "profile" -> startActivity(Intent(this, UserProfileActivity::class.java))
                "theme" -> showThemeDialog()
            }
        }
    }

    private fun showThemeDialog() {
        // Each row inflates dialog_theme_item, or reuses convertView when one is given, and paints
        // its swatch from the theme's color resource.
        val adapter = object : ArrayAdapter<Theme>(this, R.layout.dialog_theme_item, themes) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.dialog_theme_item, parent, false)
                // themes is the same list passed to the adapter's constructor, so position indexes
                // the matching entry.
                val theme = themes[position]
                view.findViewById<View>(R.id.theme_color_view).setBackgroundColor(ContextCompat.getColor(context, theme.colorRes))
                view.findViewById<TextView>(R.id.theme_name_text).text = theme.name
                return view
            }
        }
        // which is the tapped row's index into themes, so the stored name is always one of the
        // names declared above.
        MaterialAlertDialogBuilder(this)
            .setTitle("Choose a theme")
            .setAdapter(adapter) { _, which ->
                getSharedPreferences("ThemePrefs", Context.MODE_PRIVATE).edit()
                    .putString("selectedTheme", themes[which].name)
                    .apply()
                // apply() writes to disk asynchronously but updates the in-memory preferences at
                // once, so the recreated activity already reads the new value.
                recreate()
            }
            .show()
    }
}
