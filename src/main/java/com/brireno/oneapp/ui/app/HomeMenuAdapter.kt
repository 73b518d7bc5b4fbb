/*
 * Shows a flat list of AppItem rows as a grid, and each row's kind comes straight from its type: 0
 * for common apps, 1 for other apps, and negative values for section headers. Outside edit mode a
 * tap opens the app and clears its new badge once. In edit mode a tap moves an item between the
 * common and other groups, rewrites its type and keeps commonCount in step, while a long press on
 * a common item starts an ItemTouchHelper drag that onItemMove carries out. Each tap move can be
 * animated by sliding a bitmap copy of the cell over the RecyclerView's parent, and taps are
 * dropped until the slide ends.
 */
package com.brireno.oneapp.ui.app

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.view.drag.OnItemMoveListener
import com.brireno.oneapp.R
import com.brireno.oneapp.net.data.AppItem

/**
 * On API 28 and up, context must be an Activity, because createDragImage casts it to reach its
 * window.
 */
class HomeMenuAdapter(private val context: Context, private val touchHelper: ItemTouchHelper, val listener: OnAppItemSelectListener):RcyclerViewAdapter<RecyclerView.ViewHolder>(),OnItemMoveListener {
    /**
     * Upper bound on common items, checked both in the type 1 click handler and again in
     * addToCommon.
     */
    private val maxCount=9
    private val animDuration=300L
    /**
     * False while a fly animation runs; animateFlyTo's listener clears and restores it, and
     * edit-mode taps return early while it is false.
     */
    private var interactive=true
    /**
     * Count of type 0 rows, recounted in setData and changed only by addToCommon and
     * removeFromCommon; it is used as a list index for insert positions and fly targets, so it
     * must match the list.
     */
    private var commonCount=0
    private val items: MutableList<AppItem> = ArrayList()
    /**
     * Rebinding every row is what switches the edit icons, badges, backgrounds and the type -1
     * header label when the mode flips.
     */
    var editMode:Boolean=false
    set(value) {
        field=value
        notifyDataSetChanged()
    }

    /**
     * Fills the overlay only when the copy succeeds; on any other result the overlay flies while
     * blank.
     */
    private class DragImageCopyListener(private val imageView: ImageView,private val bitmap: Bitmap):PixelCopy.OnPixelCopyFinishedListener{
        override fun onPixelCopyFinished(copyResult: Int) {
            if(copyResult==PixelCopy.SUCCESS){
                imageView.setImageBitmap(bitmap)
            }
        }
    }
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the item's type unchanged, so onCreateViewHolder treats every value other than 0 and
     * 1 as a header.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * Holder casts match because getItemViewType and onCreateViewHolder use the same type values.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(items[position].type){
            0->{//常用应用
                (holder as CommonAppViewHolder).bind(items[position])
                // Reattached on every bind; it returns true, so a long press is consumed even
                // outside edit mode, where it does nothing.
                holder.itemView.setOnLongClickListener {
                    if(editMode){
                        touchHelper.startDrag(holder)
                    }
                    true
                }
            }
            1->{//非常用应用
                (holder as AppViewHolder).bind(items[position])
            }
            else->{//分组标题
               (holder as HeaderViewHolder).bind(items[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType){
            0->{
                val itemView=LayoutInflater.from(context).inflate(R.layout.item_layout_home_menu_edit,parent,false)
                val viewHolder=CommonAppViewHolder(itemView)
                viewHolder.itemView.setOnClickListenerWithTrigger {
                    // Read at tap time so it reflects moves made since the holder was bound.
                    val curPos=viewHolder.adapterPosition
                    if(editMode){
                        if(!interactive){
                            return@setOnClickListenerWithTrigger
                        }
                        // Refuses to remove the last common item.
                        if(commonCount==1){
                            Toast.makeText(context,"至少添加1个“常用应用”",Toast.LENGTH_SHORT).show()
                            return@setOnClickListenerWithTrigger
                        }
                        val _parent=parent as RecyclerView
                        // Computed here only to find the fly destination; removeFromCommon
                        // computes the same value again, since nothing changes in between.
                        val targetPos=findInsertPosition(viewHolder,false)
                        // The destination is the cell now showing targetPos+1, read before the
                        // move, so its left and top are pre-move coordinates.
                        val targetView=_parent.layoutManager?.findViewByPosition(targetPos+1)
                        val startView=_parent.layoutManager?.findViewByPosition(curPos)
                        // indexOfChild gives -1 for a null view or a view that is not a child, so
                        // when the target cell is off screen the item moves with no animation.
                        if(_parent.indexOfChild(targetView)>=0){
                            val endX=targetView!!.left
                            val endY=targetView.top
                            // startView was captured before this call, so the overlay is still
                            // copied from the tapped cell even though the list has already
                            // changed.
                            removeFromCommon(viewHolder)
                            animateFlyTo(_parent,startView!!,endX.toFloat(),endY.toFloat())
                        }else{
                            removeFromCommon(viewHolder)
                        }

                    }else{
                        val item=items[curPos]
                        AppLauncher.openApp(context,item)
                        // Only the first open of a tagged item reports to the listener and sets
                        // isCheck; newIv changes only when the row is bound again.
                        if(!item.isCheck){
                            if(item.showTag){
                                listener.onItemSelected(item)
                                item.isCheck=true
                            }
                        }
                    }
                }
                return viewHolder
            }
            1->{
                val itemView=LayoutInflater.from(context).inflate(R.layout.item_layout_home_menu_edit,parent,false)
                val viewHolder= AppViewHolder(itemView)
                viewHolder.itemView.setOnClickListenerWithTrigger {
                    if(editMode){
                        if(!interactive){
                            return@setOnClickListenerWithTrigger
                        }
                        // Same limit that addToCommon checks; here it keeps the fly animation from
                        // starting when the add would be refused.
                        if(commonCount>=maxCount){
                            Toast.makeText(context,"最多添加${maxCount}个“常用应用”", Toast.LENGTH_SHORT).show()
                        }else{
                            val _parent=parent as RecyclerView
                            val lm=_parent.layoutManager as GridLayoutManager
                            val pos=viewHolder.adapterPosition
                            val spanCount=lm.spanCount
                            val sourceView=lm.findViewByPosition(pos)
                            // The new common item lands at commonCount+1, so the cell at
                            // commonCount is the reference for where it will appear.
                            val targetView=lm.findViewByPosition(commonCount)
                            if(_parent.indexOfChild(targetView)>=0){
                                var endX=targetView?.left
                                var endY=targetView?.top
                                // When commonCount is a multiple of spanCount, the destination
                                // comes from the view at commonCount+1; otherwise it is one cell
                                // width right of the reference cell on the same top, e.g.
                                // spanCount 4 and commonCount 5 give 5%4=1, so endX = left+width
                                // of view 5.
                                if(commonCount%spanCount==0){
                                    val v=lm.findViewByPosition(commonCount+1)
                                    endX=v?.left
                                    endY=v?.top
                                }else{
                                    endX=targetView!!.left+targetView.width
                                }
                                addToCommon(viewHolder)
                                animateFlyTo(_parent,sourceView!!,endX!!.toFloat(),endY!!.toFloat())
                            }else{
                                addToCommon(viewHolder)
                            }
                        }
                    }else{
                        // Same first-open handling as common items, except isCheck is set before
                        // the listener is called.
                        val item=items[viewHolder.adapterPosition]
                        AppLauncher.openApp(context,item)
                        if(!item.isCheck){
                            if(item.showTag){
                                item.isCheck=true
                                listener.onItemSelected(item)
                            }
                        }
                    }
                }
                return viewHolder
            }
            else->{
                // Serves types -1, -2 and -3 and any other value that is not 0 or 1.
                val inflater=LayoutInflater.from(context)
                val view=inflater.inflate(R.layout.item_layout_home_menu_header,parent,false)
                return HeaderViewHolder(view)
            }
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
       // Moves the item from fromPosition to toPosition and shifts the ones between, as
       // notifyItemMoved shows it; in the grid a drag of one row skips a whole row of cells. Types
       // and commonCount are left unchanged.
       items.add(toPosition,items.removeAt(fromPosition))
       notifyItemMoved(fromPosition,toPosition)
    }

    /**
     * Moves the item to commonCount+1 and makes it type 0. E.g. with common items at 1..3
     * (commonCount 3), an item tapped at 7 is inserted at 4 and commonCount becomes 4.
     */
    private fun addToCommon(viewHolder: RecyclerView.ViewHolder){
        if(commonCount>=maxCount){
            Toast.makeText(context,"最多添加${maxCount}个“常用应用”", Toast.LENGTH_SHORT).show()
            return
        }
        val curPos=viewHolder.adapterPosition
        val targetPos=findInsertPosition(viewHolder,true)
        val item=items.get(curPos)
        items.remove(item)
        item.type= 0
        items.add(targetPos,item)
        commonCount++
        notifyItemMoved(curPos,targetPos)
    }

    /**
     * For an add it returns commonCount+1 and ignores the holder. For a removal it returns the
     * index of the first row that has another id, a different type and the same appCategoryId.
     */
    private fun findInsertPosition(viewHolder: RecyclerView.ViewHolder,isAdd:Boolean):Int{
        if(isAdd){//插入常用应用
            return commonCount+1
        }else{
            val curPos=viewHolder.adapterPosition
            val curItem=items[curPos]
            var targetPos=0
            for(v in items){
                // Any row whose type differs qualifies, headers included, as long as its
                // appCategoryId matches.
                if(v.id!=curItem.id &&  v.type!=curItem.type && v.appCategoryId==curItem.appCategoryId){
                    // indexOf returns the index of the first element equal to v.
                    targetPos=items.indexOf(v)
                    break
                }
            }
            // 0 when no row matches.
            return targetPos
        }
    }

    /**
     * Moves from the view's own position by tox and toy pixels, so callers pass a distance, not a
     * destination.
     */
    private fun createTranslateAnimation(tox:Float,toy:Float):TranslateAnimation{
        val animate=TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF,0f,
            TranslateAnimation.ABSOLUTE,tox,
            TranslateAnimation.RELATIVE_TO_SELF,0f,
            TranslateAnimation.ABSOLUTE,toy)
        animate.duration=this.animDuration
        // Keeps the overlay at its end point until onAnimationEnd removes it.
        animate.fillAfter=true
        return animate
    }

    private fun animateFlyTo(_parent: RecyclerView,startView:View,toX:Float,toY:Float){
        // The overlay goes into the RecyclerView's parent so it can move over cells without being
        // part of the list; createDragImage lays it out with FrameLayout params.
        val parent=_parent.parent as ViewGroup
        val newImage=createDragImage(parent,_parent,startView)
        val startTop=startView.top
        val startLeft=startView.left
        // The distance is end minus start in RecyclerView child coordinates, e.g. start (0,200)
        // and end (270,0) give (270,-200).
        val animate=createTranslateAnimation(toX-startLeft,toY-startTop)
        // Hides the real cell so only the overlay is seen moving.
        startView.visibility=View.INVISIBLE
        newImage.startAnimation(animate)
        // Adding the listener after startAnimation still catches onAnimationStart, because the
        // animation only begins on the next draw.
        animate.setAnimationListener(object:Animation.AnimationListener{
            override fun onAnimationEnd(p0: Animation?) {
                parent.removeView(newImage)
                if(startView.visibility== View.INVISIBLE){
                    startView.visibility=View.VISIBLE
                }
                interactive=true
            }
            override fun onAnimationRepeat(p0: Animation?) {
            }
            override fun onAnimationStart(p0: Animation?) {
                interactive=false
            }

        })
    }

    private fun createDragImage(parent: ViewGroup,_parent:RecyclerView,startView: View):ImageView{
        val imageView= ImageView(_parent.context)
        // PixelCopy reads the window region under the cell; older versions use the view's drawing
        // cache.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            val locations=IntArray(2)
            startView.getLocationInWindow(locations)
            val imageRect= Rect(locations[0],locations[1],locations[0]+startView.width,locations[1]+startView.height)
            val bitmap=Bitmap.createBitmap(startView.width,startView.height,Bitmap.Config.ARGB_8888,true)
            // This cast has no effect on its own, but it smart-casts the private val context so
            // that context.window on the next line compiles; a non-Activity context throws here.
            context as Activity

            // The copy is asynchronous and its callback runs on startView's handler, so the
            // overlay is blank until it arrives.
            PixelCopy.request(context.window,imageRect,bitmap,DragImageCopyListener(imageView,bitmap),startView.handler)
        }else{
            // Destroying the cache first forces a fresh render of the cell.
            startView.destroyDrawingCache()
            startView.isDrawingCacheEnabled=true
            val cache=startView.drawingCache
            // The cache is copied before it is disabled, because disabling it may free the cached
            // bitmap.
            imageView.setImageBitmap(Bitmap.createBitmap(cache))
            startView.isDrawingCacheEnabled=false
        }
        val local=IntArray(2)
        startView.getLocationOnScreen(local)
        val rlocal=IntArray(2)
        _parent.getLocationOnScreen(rlocal)
        val params=FrameLayout.LayoutParams(startView.width,startView.height)
        // Left margin is the cell's raw screen X, and top is its screen Y minus the
        // RecyclerView's, e.g. cell at (200,900) and list at y 600 give margins (200,300).
        params.setMargins(local[0],local[1]-rlocal[1],0,0)
        parent.addView(imageView,params)
        return imageView
    }

    private fun removeFromCommon(viewHolder:RecyclerView.ViewHolder){
        val curPos=viewHolder.adapterPosition
        val item=items[curPos]
        val targetPos=findInsertPosition(viewHolder,false)
        // Decremented before the move; the click handler has already kept this from going below 1.
        commonCount--
        items.remove(item)
        // Type 1 makes the row bind as an AppViewHolder from now on.
        item.type= 1
        items.add(targetPos,item)
        notifyItemMoved(curPos,targetPos)
    }

    fun setData(datas:List<AppItem>){
        this.items.clear()
        this.items.addAll(datas)
        //计算常用应用个数
        commonCount=0
        for(item in items){
            if(item.type== 0){
                commonCount++
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns a new list of the type 0 rows in their current order, which includes drags and tap
     * moves.
     */
    fun getCommonItems():ArrayList<AppItem>{
        val commonItems=ArrayList<AppItem>()
        for(v in items){
            if(v.type==0){
                commonItems.add(v)
            }
        }
        return commonItems
    }

    fun isHeaderPosition(position: Int):Boolean{
        val viewType=getItemViewType(position)
        // Only -1, -2 and -3 count, even though onCreateViewHolder builds header holders for any
        // other type too.
        return viewType==-1 || viewType==-2 || viewType==-3
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headerView=itemView.findViewById<View>(R.id.header_divide_view)
        private val divideLine=itemView.findViewById<View>(R.id.header_divide_line)
        private val labelTv=itemView.findViewById<View>(R.id.header_title_label_tv)
        private val titleTv=itemView.findViewById<TextView>(R.id.header_title_tv)
        private val subTitleTv=itemView.findViewById<TextView>(R.id.header_subtitle_tv)
        /**
         * Types other than -1, -2 and -3 change nothing, so such a row keeps the visibilities left
         * by its previous bind.
         */
        fun bind(appItem:AppItem){
            when(appItem.type){
                -1->{
                    headerView.visibility=View.GONE
                    divideLine.visibility=View.GONE
                    if(editMode){
                        labelTv.visibility=View.VISIBLE
                    }else{
                        labelTv.visibility=View.GONE
                    }
                    titleTv.visibility=View.VISIBLE
                    subTitleTv.visibility=View.GONE
                    titleTv.text=appItem.name
                }
                -2->{
                    headerView.visibility=View.VISIBLE
                    divideLine.visibility=View.GONE
                    labelTv.visibility=View.GONE
                    titleTv.visibility=View.VISIBLE
                    subTitleTv.visibility=View.GONE
                    titleTv.text=appItem.name
                }
                -3->{
                    // The divider is hidden only right after a type -2 header; it is shown at
                    // position 0 or after any other row.
                    if(adapterPosition>0){
                        if(items[adapterPosition-1].type== -2){
                            divideLine.visibility=View.GONE
                        }else{
                            divideLine.visibility=View.VISIBLE
                        }
                    }else{
                        divideLine.visibility=View.VISIBLE
                    }

                    headerView.visibility=View.GONE
                    labelTv.visibility=View.GONE
                    titleTv.visibility=View.GONE
                    subTitleTv.visibility=View.VISIBLE
                    subTitleTv.text=appItem.name
                }
            }

        }
    }

    inner class CommonAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarIv=itemView.findViewById<ImageView>(R.id.avatar_iv)
        private val editIv=itemView.findViewById<ImageView>(R.id.edit_iv)
        private val newIv=itemView.findViewById<ImageView>(R.id.newIv)
        private val nameTv=itemView.findViewById<TextView>(R.id.name_tv)
        fun bind(appItem:AppItem){
            // Edit mode shows the edit icon and hides the badge; otherwise the badge depends on
            // showTag and isCheck.
            if(editMode){
                editIv.visibility=View.VISIBLE
                newIv.visibility=View.GONE
                itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.common_color_EDEDED))
            }else{
                editIv.visibility=View.GONE
                // With an empty createDate, newIv keeps whatever visibility the recycled view had.
                if(appItem.createDate.isNotEmpty()){
                    newIv.visibility=if(appItem.showTag && !appItem.isCheck) View.VISIBLE else View.GONE
                }
                itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.color_white))
            }
            // A null or empty icon uses the default image; otherwise Glide loads it with that
            // image as placeholder.
            if(appItem.icon.isNullOrEmpty()){
                avatarIv.setImageResource(R.mipmap.bg_app_item_default)
            }else{
                GlideImageLoader.displayImage(context,appItem.icon,avatarIv,R.mipmap.bg_app_item_default)
            }
            nameTv.text=appItem.name
            // The delete image marks taps here as removal from the common group.
            editIv.setImageResource(R.mipmap.ic_app_delete)
        }
    }

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarIv=itemView.findViewById<ImageView>(R.id.avatar_iv)
        private val editIv=itemView.findViewById<ImageView>(R.id.edit_iv)
        private val nameTv=itemView.findViewById<TextView>(R.id.name_tv)
        private val newIv=itemView.findViewById<ImageView>(R.id.newIv)
        fun bind(appItem:AppItem){
            if(editMode){
                editIv.visibility=View.VISIBLE
                newIv.visibility=View.GONE
                itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.common_color_EDEDED))
            }else{
                editIv.visibility=View.GONE
                if(appItem.createDate.isNotEmpty()){
                    newIv.visibility=if(appItem.showTag && !appItem.isCheck) View.VISIBLE else View.GONE
                }
                itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.color_white))
            }
            if(appItem.icon.isNullOrEmpty()){
                avatarIv.setImageResource(R.mipmap.bg_app_item_default)
            }else{
                GlideImageLoader.displayImage(context,appItem.icon,avatarIv,R.mipmap.bg_app_item_default)
            }
            nameTv.text=appItem.name
            // The add image marks taps here as moving into the common group.
            editIv.setImageResource(R.mipmap.ic_app_add)
        }
    }

    /**
     * Called on the first open of an item whose showTag is set and whose isCheck is false.
     */
    interface OnAppItemSelectListener{
        fun onItemSelected(item:AppItem)
    }
}
