/*
 * Room entity for a menu item, keyed by a string id the caller supplies.
 */
package com.melrorix.airaa.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "custom_menu_items")
data class CustomMenuItem(
    @PrimaryKey val id: String,
    val text: String,
    val icon: Int
)
