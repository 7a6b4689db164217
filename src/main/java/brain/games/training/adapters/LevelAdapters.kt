/*
 * Feeds a RecyclerView of level cells from a list of Game records: each cell, inflated from
 * item_level, shows the level text and a lock while unlockLevels is false, and reports a tap
 * through OnClick with that cell's Game.
 */
package brain.games.training.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brain.games.training.R
import brain.games.training.callbacks.OnClick
import brain.games.training.models.Game

/** The level grid: each cell shows its level's number, a lock while it is closed, and hands a tap to onClick. */
class LevelAdapters(
    private val context: Context,
    private val list: List<Game>,
    private val onClick: OnClick
) : RecyclerView.Adapter<LevelAdapters.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvLevel: TextView = view.findViewById(R.id.tvLevel)
        val ivLock: ImageView = view.findViewById(R.id.ivLock)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_level, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val game = list[position]
        holder.tvLevel.text = game.level
        // Both branches set the visibility because rows are recycled, and skipping one would leave
        // a lock from an earlier level.
        holder.ivLock.visibility = if (game.unlockLevels) View.GONE else View.VISIBLE
        // Each bind replaces the old listener, so a tap reports the Game the row now shows.
        holder.itemView.setOnClickListener { onClick.onClick(game) }
    }

    override fun getItemCount(): Int = list.size
}
