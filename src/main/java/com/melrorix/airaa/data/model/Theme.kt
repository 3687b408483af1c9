/*
 * Pairs a theme name with an integer color resource id.
 */
package com.melrorix.airaa.data.model

data class Theme(val name: String, val colorRes: Int)
