/*
 * Binds a fixed list of CustomMenuItem entries to rows that show an icon and a label, and passes
 * the tapped item to the callback given by the caller.
 */
package com.melrorix.airaa.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrorix.airaa.R
import com.melrorix.airaa.data.model.CustomMenuItem

class CustomMenuAdapter(
    private val items: List<CustomMenuItem>,
    private val onItemSelected: (CustomMenuItem) -> Unit
) : RecyclerView.Adapter<CustomMenuAdapter.MenuViewHolder>() {

    /**
     * Looks up both child views once when a row is inflated, so each rebind reuses them instead of
     * searching again.
     */
    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.menu_item_icon)
        val text: TextView = itemView.findViewById(R.id.menu_item_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_menu, parent, false))

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageResource(item.icon)
        holder.text.text = item.text
        // The listener is replaced on every bind, so a recycled row reports the item it shows now,
        // not the one it held when first created.
        holder.itemView.setOnClickListener { onItemSelected(item) }
    }

    override fun getItemCount(): Int = items.size
}
