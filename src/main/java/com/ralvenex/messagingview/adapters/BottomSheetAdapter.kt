/*
 * Shows a list of DialogConfig.ListButton entries as RecyclerView rows, each with an icon and a
 * title, and reports taps to a listener supplied by the caller. The RecyclerView inflates a row
 * binding in onCreateViewHolder, then onBindViewHolder passes the item at that position and the
 * shared listener to ViewHolder.bind. No method here replaces the list after construction.
 */
package com.ralvenex.messagingview.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralvenex.messagingview.fragments.DialogConfig
import com.ralvenex.messagingviewlib.databinding.BottomSheetOptionItemBinding

class BottomSheetAdapter(private var data: List<DialogConfig.ListButton>,
                         val listener: OnItemClickListener
) : RecyclerView.Adapter<BottomSheetAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: DialogConfig.ListButton)
    }

    inner class ViewHolder(val binding: BottomSheetOptionItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: DialogConfig.ListButton, listener: OnItemClickListener) {
            binding.icon.setImageResource(item.iconResource)
            binding.text.setText(item.getTitle(binding.root.context))
            // The lambda captures the item for this bind, so a recycled row reports the item it
            // was most recently bound to.
            binding.root.setOnClickListener { listener.onItemClick(item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val binding = BottomSheetOptionItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position], listener)
    }
}
