/*
 * Holds a single reply string that may be null, so callers must handle its absence.
 */
package com.melrorix.airaa.data.model

data class N8nResponse(
    val airaa: String?
)
