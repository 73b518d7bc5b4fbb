/*
 * Caches the text and icon views of a user header row so that bind only sets the name and a
 * drawable resource.
 */
package app.user.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleuser.R

class UserHeadViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val text: TextView = view.findViewById(R.id.user_head_text)
    private val iconView: ImageView

    init {
        val relativeLayout: RelativeLayout = view.findViewById(R.id.user_head_rl)
        iconView = view.findViewById(R.id.user_head_icon)
    }

    fun bind(name: String, iconRes: Int) {
        text.text = name
        // iconRes must be a drawable resource id; setImageResource loads it synchronously.
        iconView.setImageResource(iconRes)
    }
}
