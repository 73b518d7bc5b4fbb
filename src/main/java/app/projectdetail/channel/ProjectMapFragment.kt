/*
 * Draws a map of signing results at two levels: a city overview with one sized bubble per city,
 * and a drill-down showing one bubble per project of a chosen city. Data arrives through
 * updateData, which keeps the city and project maps and picks the level to draw. Each level clears
 * the map, moves the camera and installs its own marker click listener, matching a marker's
 * snippet (city code or project code) back to the data. Every bubble and ring bitmap is appended
 * to bitmaps so onDestroy can recycle them, and the MapView lifecycle calls are forwarded from the
 * fragment's callbacks.
 */
package app.projectdetail.channel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.PixelFormat
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.AlphaAnimation
import com.amap.api.maps.model.animation.AnimationSet
import com.amap.api.maps.model.animation.ScaleAnimation
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.ZipUtils
import com.brireno.moduleprojecttracker.activity.OldProjectDetailActivity
import com.brireno.moduleprojecttracker.dialog.CitySummaryDialog
import com.brireno.moduleprojecttracker.dialog.ProjectSummaryDialog
import com.brireno.moduleprojecttracker.net.data.CityBean
import com.brireno.moduleprojecttracker.net.data.ProjectBean
import com.brireno.moduleprojecttracker.R
import app.util.NumberFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.absoluteValue

class ProjectMapFragment : BaseFragment() {
    private var cityBeans: HashMap<String, CityBean>? = null // key: 城市编号
    private var projectBeans: HashMap<String, MutableList<ProjectBean>>? =null // key: 城市编号
    /**
     * Camera zoom and centre used by both initView and renderCityOverview, so the back button
     * returns to the same overview framing as the first load.
     */
    private var zoomLevel: Float = 4.5f
    private var centerLatitude = 34.8694239939458
    private var centerLongitude =110.9374410307037
    /**
     * Owns every marker bitmap created here; entries are only removed in onDestroy, so the list
     * grows with each redraw.
     */
    private val bitmaps = mutableListOf<Bitmap>()
    // 按签约金额升序
    private class CitySignComparator : Comparator<CityBean> {
        // compareValues orders a null amount before any value, so cities without an amount are
        // added first.
        override fun compare(a: CityBean, b: CityBean): Int =
            compareValues(a.signamount, b.signamount)
    }

    // 按昨日签约套数升序
    private class ProjectHousesComparator : Comparator<ProjectBean> {
        override fun compare(a: ProjectBean, b: ProjectBean): Int =
            compareValues(a.yesterdaysignhouses, b.yesterdaysignhouses)
    }

    /**
     * Scales 1–3 each have two icon variants chosen by the 100-house threshold, and scale 4 always
     * uses one icon; for example scale 2 with 150 houses gives y2_1.
     */
    private fun pickIconRes(scale: Int, signhouses: Int): Int = when (scale) {
        1 -> if (signhouses >=100) R.mipmap.y1_1 else R.mipmap.y1_2
        2 -> if (signhouses >=100) R.mipmap.y2_1 else R.mipmap.y2_2
        3 -> if (signhouses >=100) R.mipmap.y3_1 else R.mipmap.y3_2
        else -> R.mipmap.y4
    }


    /*** 生成项目气泡 ***/
    private fun createProjectBubble(project: ProjectBean): Bitmap {
        // 生成气泡布局
        val layout = LayoutInflater.from(context).inflate(R.layout.view_project_bubble, null)
        val iconIv = layout.findViewById<ImageView>(R.id.iv_icon)
        val numberTv = layout.findViewById<TextView>(R.id.tv_number)

        // A null count is treated as zero, which selects the no-signing icon and leaves tv_number
        // with whatever text the layout defines.
        val todaySigned = project.yesterdaysignhouses?: 0
        val disktype = project.disktype ?: ""
        // Both branches follow the same rule and differ only in the icon set: zero signings shows
        // a plain icon, otherwise the count plus a "_1" icon.
        if (disktype.isNotEmpty() && disktype == "独立操盘") {
            if (todaySigned == 0) {
                // 独立操盘，无签约
                iconIv.setImageResource(R.mipmap.ic_project_cooperation)
            } else {
                // 独立操盘，显示签约套数
                numberTv.text = "${todaySigned}套"
                iconIv.setImageResource(R.mipmap.ic_project_cooperation_1)
            }
        } else {
            if (todaySigned == 0) {
                // 无签约
                iconIv.setImageResource(R.mipmap.ic_project_independent)
            } else {
                // 显示签约套数
                numberTv.text = "${todaySigned}套"
                iconIv.setImageResource(R.mipmap.ic_project_independent_1)
            }
        }
        // 设置布局大小
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics).toInt()
        // The inflated view has no parent, so it must be measured and laid out by hand; without
        // this its width and height stay 0 and createBitmap would fail. 70dp at density 3 gives a
        // 210px square.
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        )
        layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)

        // 将布局转换为 Bitmap
        val bitmap = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_8888)
        // ARGB_8888 plus a transparent fill keeps the area outside the bubble's shape see-through
        // on the map.
        val canvas = Canvas(bitmap)
        canvas.drawColor(0) // 透明背景

        layout.draw(canvas)
        return bitmap
    }

    /**
     * The amount is divided by 10000 before formatting so the text reads in 万; for example
     * 25,000,000 becomes 2500 before NumberFormatter.
     */
    private fun updateSummary(signAmount: Double, signHouses: Int) {
        // 更新签约信息
        requireView().findViewById<TextView>(R.id.signamountTv).text =
            "${NumberFormatter.formatNumber(signAmount / 10000)}万"
        requireView().findViewById<TextView>(R.id.signhousesTv).text = "${signHouses.toString()}套"
    }

    /**
     * Any exception thrown here is swallowed, leaving whichever city markers were already added on
     * the map.
     */
    private fun renderCityOverview() {
        try {
            // 清除已有标记
            requireView().findViewById<MapView>(R.id.mapView).map.clear()
            requireView().findViewById<MapView>(R.id.mapView).map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel))
            // 移动视野到目标位置
            val aMap = requireView().findViewById<MapView>(R.id.mapView).map
            aMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(centerLatitude, centerLongitude)))

            // city marker 点击
            requireView().findViewById<MapView>(R.id.mapView).map.setOnMarkerClickListener { marker ->
                onCityMarkerClicked(marker.snippet)
                // Returning true consumes the tap, so the map does not apply its default marker
                // handling.
                true
            }
             // Uses the totals stored by updateData, not a sum of cityBeans, so the panel shows
             // whatever totals the caller supplied.
             updateSummary(totalAmount, totalHouses)
            // 添加城市标记
            cityBeans?.let {
                // Copies the map values so sorting does not touch cityBeans; ascending amount
                // means the largest cities are added last.
                val list = ArrayList(it.values)
                if (list.size > 1) {
                    list.sortWith(CitySignComparator())
                }
                for (city in list) {
                    // The city code is passed on as the marker snippet, which the listener above
                    // reads back; cities without both coordinates get no marker.
                    val cityName = city.orgname.replace("公司", "")
                    if (city.lat != null && city.lng != null) {
                        // signamount is converted to 万 here, so addCityMarker, scaleLevel and
                        // createCityBubble all work in 万.
                        addCityMarker(city.orgcode, cityName, city.signamount / 10000, city.signhouses, LatLng(city.lat!!, city.lng!!))
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    // 全部城市的签约汇总
    private var totalAmount: Double = 0.0
    /**
     * Only written in the multi-city branch of updateData.
     */
    private var totalHouses: Int = 0

    /**
     * Drill-down view for one city. showBackBtn is false when the data holds a single city, since
     * there is no overview to return to.
     */
    private fun showCityProjects(cityCode: String, showBackBtn: Boolean = true) {
        // 清除已有标记
        requireView().findViewById<MapView>(R.id.mapView).map.clear()
        cityBeans?.get(cityCode)?.let {
            updateSummary(it.signamount, it.signhouses)
        }

        // With no project data the method returns after clearing the map and updating the summary,
        // without changing the back button or legend.
        val allProjects = projectBeans ?: return
        // 无项目时使用空列表
        val projects: MutableList<ProjectBean> = allProjects[cityCode]?.takeIf { it.isNotEmpty() } ?: ArrayList()
        // 控件显隐
        requireView().findViewById<ImageView>(R.id.backIv).visibility = if (showBackBtn) View.VISIBLE else View.GONE
        // Shows the legend panel that the back button hides again.
        requireView().findViewById<LinearLayout>(R.id.descLt).visibility = View.VISIBLE
        val aMap = requireView().findViewById<MapView>(R.id.mapView).map
        try {
            // Zoom is fixed at 10 for any city, independent of how far apart its projects are.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(10f))

            // 移动视野到项目位置
            if (projects.isNotEmpty()) {
                // Each move replaces the previous one, so the camera ends centred on the last
                // project in list order that has coordinates.
                for (project in projects) {
                    if (project.lat != null && project.lng != null) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(project.lat!!, project.lng!!)))
                    }
                }
            } else {
                // Fallback centre used when the city has no projects.
                aMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(30.486783,104.233277)))
            }

            // project marker 点击
            aMap.setOnMarkerClickListener { marker ->
                // 点中的是 project marker
                val projectCode = marker.snippet
                // Looks up the tapped marker by projcode; a tap matching no project is still
                // consumed.
                for (project in projects) {
                    if (project.projcode == projectCode) {
                        onProjectMarkerClicked(project)
                        break
                    }
                }
                true
            }

            // 添加项目标记
            // 1. 按 yesterdaysignhouses 升序排序
            if (projects.size > 1) {
                // Sorts the list stored in projectBeans in place, so the stored order changes
                // after the first drill-down.
                projects.sortWith(ProjectHousesComparator())
            }

            // 2. 遍历添加
            for (project in projects) {
                if (project.lat != null && project.lng != null) {
                    addProjectMarker(project)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Kept separate from showProjectSummary so the click listener has a single entry point.
     */
    private fun onProjectMarkerClicked(project: ProjectBean) {
        // 点击：项目气泡
        showProjectSummary(project)
    }
    private fun onCityMarkerClicked(cityCode: String) {
        // 点击：城市气泡
        showCitySummary(cityCode)
    }

    /**
     * The dialog's button opens the detail screen for that project's code, name and status.
     */
    private fun showProjectSummary(project: ProjectBean) {
        val projectSummaryDialog = ProjectSummaryDialog(requireContext())
        projectSummaryDialog.setClickListener {
            OldProjectDetailActivity.start(requireContext(),project.projcode,project.projname,project.projstatus)
        }
        projectSummaryDialog.showProject(project)
    }

    /**
     * Returns silently when no data has arrived, the map is empty or the code is unknown.
     */
    private fun showCitySummary(cityCode: String) {
        cityBeans?.let {
            if (it.isEmpty()) return
            val city = it[cityCode] ?: return
            val citySummaryDialog = CitySummaryDialog(requireContext())
            citySummaryDialog.setClickListener {
                // Drill-down from the dialog always shows the back button.
                showCityProjects(city.orgcode)
            }
            citySummaryDialog.showCitySummary(city)
        }
    }

    /**
     * signAmount is in 万. The bubble is centred on the coordinate through the 0.5/0.5 anchor, and
     * the snippet carries the code that the click listener reads.
     */
    private fun addCityMarker(code: String, cityName: String, signAmount: Double, signHouses: Int, position: LatLng) {
        val aMap = requireView().findViewById<MapView>(R.id.mapView).map

        val markerOptions = MarkerOptions().apply {
            position(position)
            anchor(0.5f, 0.5f)
            snippet(code)
            infoWindowEnable(false)
        }

        // absoluteValue lets a negative amount size by magnitude; for example -1500 gives scale 1.
        val scale = scaleLevel(signAmount.absoluteValue)
        val bitmap = createCityBubble(
            scale = scale,
            signAmount = signAmount,
            signHouses = signHouses,
            cityName = cityName
        )
        bitmaps.add(bitmap)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
        aMap.addMarker(markerOptions)

        // 动画圈
        if (signHouses > 0) {
            // Cities with no signed houses get a static bubble only, with no animated circles.
            addPulseMarker(aMap, position, scale)
            addRingMarker(aMap, position, scale)
        }
    }

    /**
     * Adds the slower, wider animated ring using the non-stroke drawable, which has no snippet.
     */
    private fun addRingMarker(aMap: AMap, position: LatLng, scale: Int) {
        val ringOptions = MarkerOptions().apply {
            position(position)
            anchor(0.5f, 0.5f)
            infoWindowEnable(false)
        }
        // 生成圆环 Bitmap
        val bitmap = createRingBitmap(scale, false)
        ringOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
        val ellipseMarker = aMap.addMarker(ringOptions)
        // Not clickable, so taps on the ring do not reach the city listener, which reads a
        // snippet.
        ellipseMarker.setClickable(false)

        // 缩放动画
        val scaleAnim = ScaleAnimation(1f, 1.7f, 1f, 1.7f).apply {
            // Scales from 1x to 1.7x while fading out over 2 seconds, then restarts; the pulse
            // marker uses 1.5 seconds, so the two drift out of phase.
            setDuration(2000)
            setInterpolator(DecelerateInterpolator())
            setRepeatCount(Animation.INFINITE)
            setRepeatMode(Animation.RESTART)
        }
        val alphaAnim1 = AlphaAnimation(1f, 0f).apply {
            setDuration(2000)
            setRepeatCount(Animation.INFINITE)
            setRepeatMode(Animation.RESTART)
        }
        // 合并动画
        val animSet = AnimationSet(true).apply {
            addAnimation(scaleAnim)
            addAnimation(alphaAnim1)
        }
        // An animation runs only once it is attached and started on a marker that is already on
        // the map.
        ellipseMarker.setAnimation(animSet)
        ellipseMarker.startAnimation()
        bitmaps.add(bitmap)
    }

    /**
     * Same construction as addRingMarker but with the stroke drawable, a 1.8x scale and a
     * 1.5-second period.
     */
    private fun addPulseMarker(aMap: AMap, position: LatLng, scale: Int) {
            val ellipseOptions = MarkerOptions().apply {
                position(position)
                anchor(0.5f, 0.5f)
                infoWindowEnable(false)
            }
            val bitmap = createRingBitmap(scale)
            ellipseOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            val ellipseMarker = aMap.addMarker(ellipseOptions)
            ellipseMarker.setClickable(false)
            // 缩放动画
            val scaleAnim = ScaleAnimation(1f, 1.8f, 1f, 1.8f).apply {
                setDuration(1500)
                setInterpolator(DecelerateInterpolator())
                setRepeatCount(Animation.INFINITE)
                setRepeatMode(Animation.RESTART)
            }
            val alphaAnim1 = AlphaAnimation(1f, 0f).apply {
                setDuration(1500)
                setRepeatCount(Animation.INFINITE)
                setRepeatMode(Animation.RESTART)
            }
            val animSet = AnimationSet(true).apply {
                addAnimation(scaleAnim)
                addAnimation(alphaAnim1)
            }
            ellipseMarker.setAnimation(animSet)
            ellipseMarker.startAnimation()
            bitmaps.add(bitmap)
    }

    /**
     * Callers check lat and lng first, so the !! below relies on that check; the snippet carries
     * projcode for the project click listener.
     */
    private fun addProjectMarker(project: ProjectBean): Marker {
        val position = LatLng(project.lat!!, project.lng!!)
        val aMap = requireView().findViewById<MapView>(R.id.mapView).map
        val markerOptions = MarkerOptions().apply {
            position(position)
            snippet(project.projcode)
            title(project.projname)
            infoWindowEnable(false)
        }
        // 生成项目气泡
        val bitmap = createProjectBubble(project)
        bitmaps.add(bitmap)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
        return aMap.addMarker(markerOptions)
    }

    /**
     * stroke true selects the pulse drawable and false the ring drawable, and the scale picks a
     * square size.
     */
    private fun createRingBitmap(scale: Int, stroke: Boolean = true): Bitmap {
        // 直接取可绘制资源
        val originDrawable = ContextCompat.getDrawable(
            requireContext(),
            if(stroke) R.drawable.common_home_4_1 else R.drawable.common_home_1_2
        )!!

        // 根据等级确定尺寸（dp）
        val sizeDp = when (scale) {
            // Scale 1 is the largest; scales 3 and 4 share 40dp. At density 2, 65dp gives 130px.
            1 -> 65f
            2 -> 50f
            else -> 40f
        }
        val sizePx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            sizeDp,
            resources.displayMetrics
        ).toInt()

        // 根据 alpha 选择最优位图配置
        val bmpDrawable = originDrawable
        // Opacity other than OPAQUE means the drawable may contain transparency, which needs an
        // alpha channel; RGB_565 would show transparent areas as black.
        val config = if (bmpDrawable.opacity != PixelFormat.OPAQUE)
            Bitmap.Config.ARGB_8888   // 有透明
        else
            Bitmap.Config.RGB_565     // 完全不透明节省内存

        // 直接把 drawable 画到 Canvas 上
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, config)
        val canvas = Canvas(bitmap)
        // Bounds must be set before draw, or the drawable renders at its previous or zero size.
        originDrawable.setBounds(0, 0, sizePx, sizePx)
        originDrawable.draw(canvas)

        return bitmap
    }

    /**
     * Thresholds are in 万: 1200 gives 1, 150 gives 2, 50 gives 3, and 0 gives 4.
     */
    private fun scaleLevel(amount: Double) = when {
        amount >= 1000 -> 1
        amount >= 100 -> 2
        amount > 0 -> 3
        else -> 4
    }

    /**
     * Builds the city bubble bitmap, with text size and bubble size tied to scale so bigger cities
     * render bigger.
     */
    private fun createCityBubble(
        scale: Int,
        signAmount: Double,    // 签约金额（万元）
        signHouses: Int,       // 套数
        cityName: String
    ): Bitmap {
        // 加载布局
        val layout = LayoutInflater.from(context)
            .inflate(R.layout.view_city_bubble, null)
        val iconIv     = layout.findViewById<ImageView>(R.id.iv_icon)
        val amountTv   = layout.findViewById<TextView>(R.id.tv_number)
        val nameTv     = layout.findViewById<TextView>(R.id.tv_name)

        // 绑定 icon
        iconIv.setImageResource(pickIconRes(scale,signHouses))
        // 绑定签约金额（单位：万）
        amountTv.text = "${NumberFormatter.formatInteger(signAmount)}万"
        // 绑定城市名
        nameTv.text = cityName

        // 根据 scale 调整字号大小
        // 根据 scale 调整气泡大小（以 dp 为单位）
        val sizeDp = when(scale) {
            // scaleLevel only yields 1 to 4, so addCityMarker never reaches the else branch.
            1 -> {
                amountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                100f
            }
            2 -> {
                amountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                85f
            }
            3 -> {
                amountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                70f
            }
            4 -> {
                // INVISIBLE rather than GONE keeps the amount's space, so the name stays in the
                // same place as on bubbles that show an amount.
                amountTv.visibility = View.INVISIBLE
                amountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                60f
            }
            else -> 0f
        }
        // For scale 2 at density 3, 85dp gives 255px for both width and height.
        val sizePx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, sizeDp, resources.displayMetrics
        ).toInt()

        // 测量并布局
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(sizePx, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(sizePx, View.MeasureSpec.EXACTLY)
        )
        // As with the project bubble, measure and layout must run before draw on this parentless
        // view.
        layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)

        // 绘制到 Bitmap
        val bitmap = Bitmap.createBitmap(
            layout.width,
            layout.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT)
        layout.draw(canvas)

        return bitmap
    }

    /**
     * Entry point for new data. Exactly one city skips the overview and opens its projects without
     * a back button; any other count, zero included, draws the overview with the given totals.
     */
    fun updateData(amount: Double, houses: Int, cities: HashMap<String, CityBean>, projectBeans: HashMap<String, MutableList<ProjectBean>>) {
        cityBeans = cities
        this.projectBeans = projectBeans
        if (cities.size != 1) {
            totalAmount = amount
            totalHouses = houses
            renderCityOverview()
        } else {
           // With exactly one entry, first() cannot fail.
           val city = cities.values.first()
            showCityProjects(city.orgcode,false)
        }
    }

    /**
     * Layout resource that BaseFragment inflates, holding the MapView, bottom panel, back button
     * and legend.
     */
    override fun getLayoutID(): Int = R.layout.fragment_project_map

    /**
     * Sets up the rounded bottom panel and map settings, loads the custom style off the main
     * thread, then frames the overview and wires the back button.
     */
    override fun initView() {
        // 底部布局裁剪圆角
        requireView().findViewById<ConstraintLayout>(R.id.bottomLt).outlineProvider =
            object : ViewOutlineProvider() {
                // The corner radius is 16dp converted to px; the rect follows the view's current
                // size each time the outline is requested.
                override fun getOutline(view: View, outline: Outline?) {
                    outline?.setRoundRect(0, 0, view.width, view.height,
                        AppUtils.dp2px(context!!,16).toFloat()
                    )
                }
            }
        // Without clipToOutline the outline only affects shadows and the corners are not cut.
        requireView().findViewById<ConstraintLayout>(R.id.bottomLt).clipToOutline = true

        // Hides the base map's text labels, so the city and project bubbles carry the only names.
        val aMap = requireView().findViewById<MapView>(R.id.mapView).map
        aMap.showMapText(false)
        // 配置地图
        val uiSettings = aMap.uiSettings
        uiSettings.isZoomControlsEnabled = false

        // 设置地图旋转手势是否可用
        uiSettings.isRotateGesturesEnabled = false // true:允许手势旋转地图 false:不允许手势旋转地图
        // Copying assets is file I/O, so it runs on Dispatchers.IO; the style is applied after
        // withContext returns.
        launch {
        // 1. 子线程执行耗时操作
            val (file, extraFile) = withContext(Dispatchers.IO) {
                // The returned values are used as the style data and extra paths below.
                val mFile = ZipUtils.copyAssetAndWrite(context, "style.data")
                val mExtraFile = ZipUtils.copyAssetAndWrite(context, "style_extra.data")
                Pair(mFile, mExtraFile)
            }
            // 2. 加载精细化地图
            aMap.setCustomMapStyle(
                CustomMapStyleOptions()
                    .setEnable(true)
                    .setStyleDataPath(file)
                    .setStyleExtraPath(extraFile)
            )
            // 移动视野到目标位置
            requireView().findViewById<MapView>(R.id.mapView).map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel))
            // Same zoom and centre as renderCityOverview.
            aMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(centerLatitude, centerLongitude)))
            // city marker 点击
            aMap.setOnMarkerClickListener { marker ->
                // 点中的是 city marker
                onCityMarkerClicked(marker.snippet)
                // Installs the city-level listener. The drill-down later replaces it with its own
                // listener.
                true
            }
        }
        // Returns from drill-down by hiding the back button and legend, then redrawing the
        // overview from the stored cityBeans and totals.
        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListenerWithTrigger {
            requireView().findViewById<ImageView>(R.id.backIv).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.descLt).visibility = View.GONE
            renderCityOverview()
        }
    }

    /**
     * MapView.onCreate must receive the saved state before the map is used; it runs after the view
     * exists, so requireView is valid here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
    }

    /**
     * Forwards the destroy call to the MapView before the fragment's view is torn down.
     */
    override fun onDestroyView() {
        // The MapView is still attached here, so it is destroyed along with the view.
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroyView()
    }

    /**
     * Recycles every bitmap once the fragment is gone. The isRecycled check skips bitmaps already
     * recycled, and clearing the list lets them be collected.
     */
    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        bitmaps.forEach { bmp ->
            if (!bmp.isRecycled) {
                bmp.recycle()
            }
        }
        bitmaps.clear()
    }

    /**
     * The MapView must get pause and resume calls that mirror the fragment's, to stop and restart
     * its rendering.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<MapView>(R.id.mapView).onPause()
    }

    /**
     * Resumes map rendering when the fragment becomes visible again.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.mapView).onResume()
    }
}
