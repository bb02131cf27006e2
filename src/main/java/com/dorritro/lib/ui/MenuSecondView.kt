/*
 * Builds a camera menu panel that stacks six sections in one inflated layout: a capture row with a
 * camera/video carousel and a gallery thumbnail, plus five RecyclerView lists whose taps vibrate
 * the view and are passed to the public callback properties. The constructors inflate the layout
 * and wire each section in order, and selectPosition then decides which single section is visible.
 * Host code drives the selection state through the default and select methods, and through integer
 * status properties whose setters push an on/off flag into the fourth or sixth adapter. The
 * carousel's item-change and scroll callbacks, implemented here, switch between camera and video
 * mode and save that choice.
 */
package com.dorritro.lib.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.repository.GalleryRepository
import com.dorritro.lib.core.tools.GlideLoader
import com.dorritro.lib.core.tools.VibrationTools
import com.dorritro.lib.core.utils.CameraLiveDateUtil
import com.dorritro.lib.ui.HorizontalItemView.OnItemChangedListener
import com.dorritro.lib.ui.HorizontalItemView.ScrollStateChangeListener
import com.dorritro.lib.ui.adapter.CameraItemAdapter
import com.dorritro.lib.ui.adapter.CameraItemAdapter.ViewHolder
import com.dorritro.lib.ui.adapter.MenuFiveAdapter
import com.dorritro.lib.ui.adapter.MenuFourAdapter
import com.dorritro.lib.ui.adapter.MenuPAdapter
import com.dorritro.lib.ui.adapter.MenuSecondAdapter
import com.dorritro.lib.ui.adapter.MenuThirdAdapter
import com.dorritro.lib.ui.bean.ColorBean
import com.dorritro.lib.ui.config.CameraHelp
import com.dorritro.lib.ui.listener.SingleClickListener
import com.dorritro.lib.ui.transform.ScaleTransformer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Listens to its own HorizontalItemView for item changes and scroll starts; firstView registers
 * both listeners.
 */
@SuppressLint("ViewConstructor")
class MenuSecondView : LinearLayout, ScrollStateChangeListener<ViewHolder>, OnItemChangedListener<ViewHolder> {

    /**
     * Created on first access, which happens in secondRecycler during initView, when context is
     * already set.
     */
    private val secondAdapter: MenuSecondAdapter by lazy {
        MenuSecondAdapter(context)
    }

    /**
     * Portrait uses a five-column grid and landscape a vertical list; only the second click
     * argument reaches fencelistener.
     */
    private fun secondRecycler() {
        findViewById<RecyclerView>(R.id.second_recycler).layoutManager = when (ScreenUtils.isPortrait()) {
            true -> GridLayoutManager(context, 5)
            false -> LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        }
        findViewById<RecyclerView>(R.id.second_recycler).adapter = secondAdapter
        secondAdapter.setListener { _, i ->
            VibrationTools.running(this@MenuSecondView)
            fencelistener?.invoke(i)
        }
    }

    private val thirdAdapter: MenuThirdAdapter by lazy {
        MenuThirdAdapter(context)
    }

    /**
     * Portrait lays items in one horizontal row and landscape in a vertical column; both click
     * arguments go to colorListener unchanged.
     */
    private fun thirdRecycler() {

        findViewById<RecyclerView>(R.id.third_recycler).layoutManager = when (ScreenUtils.isPortrait()) {
            true -> LinearLayoutManager(context,RecyclerView.HORIZONTAL,false)
            false -> LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        }
        findViewById<RecyclerView>(R.id.third_recycler).adapter = thirdAdapter
        thirdAdapter.setListener { position, i ->
            VibrationTools.running(this@MenuSecondView)
            colorListener?.invoke(position, i)
        }
    }

    private val fourAdapter: MenuFourAdapter by lazy {
        MenuFourAdapter(context)
    }

    /**
     * This list is a horizontal row in both orientations; the click's second argument goes to
     * settingListener.
     */
    private fun fourRecycler() {
        findViewById<RecyclerView>(R.id.four_recycler).layoutManager = LinearLayoutManager(context,RecyclerView.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.four_recycler).adapter = fourAdapter
        fourAdapter.setListener { _, i ->
            VibrationTools.running(this@MenuSecondView)
            settingListener?.invoke(i)
        }
    }

    private val fiveAdapter: MenuFiveAdapter by lazy {
        MenuFiveAdapter(context)
    }

    /**
     * Portrait uses a three-column grid; the single click argument is handed to
     * temperatureListener.
     */
    private fun fiveRecycler() {
        findViewById<RecyclerView>(R.id.five_recycler).layoutManager = when (ScreenUtils.isPortrait()) {
            true -> GridLayoutManager(context, 3)
            false -> LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        }
        findViewById<RecyclerView>(R.id.five_recycler).adapter = fiveAdapter
        fiveAdapter.setListener { i ->
            VibrationTools.running(this@MenuSecondView)
            temperatureListener?.invoke(i)
        }
    }

    /**
     * Backed by mSixBeanList, which is already initialized when initView first touches this,
     * because property initializers run before a secondary constructor's body.
     */
    private val menuPAdapter: MenuPAdapter by lazy {
        MenuPAdapter(mSixBeanList)
    }

    private fun sixRecycler() {
        findViewById<RecyclerView>(R.id.six_recycler).layoutManager = when (ScreenUtils.isPortrait()) {
            // The span count equals the item count, so in portrait all items share one row; with
            // the two beans in mSixBeanList that gives two columns.
            true -> GridLayoutManager(context, menuPAdapter.data.size)
            false -> LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        }
        findViewById<RecyclerView>(R.id.six_recycler).adapter = menuPAdapter
        // The first argument is used as the row index into data. Each branch flips that row's
        // isSelect before menuCameraListener gets the code, so the listener sees the state after
        // the toggle.
        menuPAdapter.setListener { i, _ ->
            VibrationTools.running(this@MenuSecondView)
            // An IR tap also clears row 1, which is the RH bean in mSixBeanList's order, and
            // redraws it.
            if (menuPAdapter.data[i].code == CameraHelp.TYPE_SET_IR) {
                menuPAdapter.data[i].isSelect = !menuPAdapter.data[i].isSelect
                menuPAdapter.notifyItemChanged(i)

                menuPAdapter.data[1].isSelect = false
                menuPAdapter.notifyItemChanged(1)
            } else if (menuPAdapter.data[i].code == CameraHelp.TYPE_SET_PREVIEWCONFIG){
                menuPAdapter.data[i].isSelect = !menuPAdapter.data[i].isSelect
                menuPAdapter.notifyItemChanged(i)
            }else if (menuPAdapter.data[i].code == CameraHelp.TYPE_SET_RH) {
                menuPAdapter.data[i].isSelect = !menuPAdapter.data[i].isSelect
                menuPAdapter.notifyItemChanged(i)
                menuPAdapter.notifyItemChanged(0)
            } else {
                menuPAdapter.data[i].isSelect = !menuPAdapter.data[i].isSelect
                menuPAdapter.notifyItemChanged(i)
            }

            menuCameraListener?.invoke(menuPAdapter.data[i].code)
        }
    }

    /**
     * Reads the second adapter's current selection; setDefaultIndex and setSecondDefault set it to
     * -1.
     */
    fun getFenceSelPosition() : Int {
        return secondAdapter.selected
    }

    /**
     * Records the index in showIndex and shows only the panel numbered 1 to 6; any other value,
     * such as the 0 used by initView, hides all six. For example, 3 leaves only third_color_lay
     * visible.
     */
    fun selectPosition(position: Int){
        showIndex = position
        findViewById<View>(R.id.first_camera_lay).visibility = if (position == 1) VISIBLE else GONE
        findViewById<ConstraintLayout>(R.id.second_fence_lay).visibility = if (position == 2) VISIBLE else GONE
        findViewById<ConstraintLayout>(R.id.third_color_lay).visibility = if (position == 3) VISIBLE else GONE
        findViewById<ConstraintLayout>(R.id.four_setting_lay).visibility = if (position == 4) VISIBLE else GONE
        findViewById<ConstraintLayout>(R.id.five_screen_lay).visibility = if (position == 5) VISIBLE else GONE
        findViewById<ConstraintLayout>(R.id.six_edit_lay).visibility = if (position != 6) GONE else VISIBLE
    }

    /**
     * Touches only six_edit_lay, leaving the other panels as selectPosition last set them, and
     * does not update showIndex.
     */
    fun selectSetting(position: Int) {
        findViewById<ConstraintLayout>(R.id.six_edit_lay).visibility = if (position == 6) VISIBLE else GONE
    }

    fun setFiveSelectCode(code: Int) {
        fiveAdapter.selected(code)
    }

    /**
     * Resets every list: the fifth panel to code 1, the third to the pseudo-colour mode saved in
     * CameraLiveDateUtil, the second and fourth to -1, and the sixth to its default flags.
     */
    fun setDefaultIndex() {
        setFiveSelectCode(1)
        thirdAdapter.selectedCode(CameraLiveDateUtil.getInstance().cameraSBeanData.irSettingBean.pseudoColorMode)
        secondAdapter.selected(-1)
        fourAdapter.selected(-1)
        setSixAdapterDefaultState()
    }

    fun setPseudoColor(code: Int) {
        thirdAdapter.selectedCode(code)
    }

    /**
     * Passes -1, the same value setDefaultIndex uses to reset the second and fourth panels.
     */
    fun setEditPModeDef() {
        thirdAdapter.selectedCode(-1)
    }

    /**
     * Several flags may change at once, so the whole list is redrawn instead of single rows.
     */
    fun setSixAdapterDefaultState() {
        // 只选中 code 为 1 的项
        for (bean in menuPAdapter.data) {
            bean.isSelect = bean.code == 1
        }
        menuPAdapter.notifyDataSetChanged()
    }

    fun setSecondDefault() {
        secondAdapter.selected(-1)
    }

    /**
     * These are the carousel labels: index 0 pairs with cameraStats 0 and index 1 with cameraStats
     * 1 in onCurrentItemChanged.
     */
    private var mCameraDataList: MutableList<String> = mutableListOf(context.getString(R.string.person_headshot_camera), context.getString(R.string.app_video))
    /**
     * Starts from the saved camera state, so firstView scrolls the carousel to the matching item:
     * 0 selects item 0, and any other value selects item 1.
     */
    var cameraStats: Int = CameraLiveDateUtil.getInstance().cameraSBeanData.irSettingBean.cameraState

    private val galleryImg : ImageView by lazy { findViewById<ImageView>(R.id.camera_gallery_img) }
    val centerImg : ImageView by lazy { findViewById<ImageView>(R.id.camera_img) }
    private val settingImg : ImageView by lazy { findViewById<ImageView>(R.id.camera_setting_img) }
    val cameraItemView : HorizontalItemView<ViewHolder> by lazy { findViewById<HorizontalItemView<ViewHolder>>(R.id.camera_type) }

    /**
     * Taps are reported by code. The centre image sends 1002 through a SingleClickListener, and
     * the settings image sends 1003 through a plain listener.
     */
    private fun firstView() {
        centerImg.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                cameraListener?.invoke(1002)
            }
        })

        settingImg.setOnClickListener {
            cameraListener?.invoke(1003)
        }

        galleryImg.setOnClickListener {
            galleryImgListener?.invoke()
        }
        showCameraModel()
        refreshImg()

        // The carousel starts at the item for the saved cameraStats, settles in 100 ms, and uses a
        // transformer built with a minimum scale of 0.8.
        cameraItemView.run {
            setSlideOnFling(true)
            setAdapter(CameraItemAdapter(mCameraDataList))
            addOnItemChangedListener(this@MenuSecondView)
            addScrollStateChangeListener(this@MenuSecondView)
            scrollToPosition(if (cameraStats == 0) 0 else 1)
            setItemTransitionTimeMillis(100)
            setItemTransformer(ScaleTransformer.Builder().setMinScale(0.8f).build())
        }
    }

    val galleryRepository: GalleryRepository by lazy {
        GalleryRepository()
    }

    /**
     * 刷新最新图片
     */
    fun refreshImg() {
        // Resets the centre icon to the current mode before the thumbnail arrives.
        showUI()
        // The latest gallery file is read on the IO dispatcher and then loaded on Main, because
        // view work must run on the main thread. An exception while loading is logged, not thrown.
        CoroutineScope(Dispatchers.IO).launch {
            val file = galleryRepository.readLatest()
            this.launch(Dispatchers.Main) {
                // 更新图标状态
                try {
                    GlideLoader.loadGallery(galleryImg, file)
                } catch (e: Exception) {
                    Log.e("刷新图标状态异常", e.message.toString())
                }
            }
        }
    }

    private fun showUI() {
        updateCameraModel()
    }

    private fun showVideoModel(){
        centerImg.setImageResource(R.drawable.ic_video_white_svg)
    }
    /**相机*/
    fun showCameraActive(){
        centerImg.setImageResource(R.drawable.ic_camera_active_svg)
    }

    /**
     * INVISIBLE hides the carousel but keeps its space in the layout; updateCameraModel makes it
     * visible again.
     */
    fun showVideoActive(){
        cameraItemView.visibility = View.INVISIBLE
        centerImg.setImageResource(R.drawable.ic_camera_video_recording_svg)
    }

    /**
     * Uses the same recording icon and hidden carousel as showVideoActive.
     */
    fun showDelayActive(){
        cameraItemView.visibility = View.INVISIBLE
        centerImg.setImageResource(R.drawable.ic_camera_video_recording_svg)
    }
    private fun showCameraModel() {
    }

    /**
     * 自动保存状态
     */
    override fun onCurrentItemChanged(
        viewHolder: ViewHolder?,
        adapterPosition: Int
    ) {
        // Position 0 maps to state 0 (the camera label) and any other position to 1 (the video
        // label). The state is stored, used to pick the centre icon, saved, and then reported.
        cameraStats = if (adapterPosition == 0) 0 else 1

        updateCameraModel()
        // Shows the label on the item now in front, after onScrollStart hid the label of the item
        // being dragged.
        viewHolder?.showText()
        CameraLiveDateUtil.getInstance().saveCameraState(cameraStats)
        cameraStatsChangeListener?.invoke(cameraStats)
    }

    /**
     * Shows the carousel again and picks the idle icon: the grey camera for state 0 and the video
     * icon for any other state.
     */
    fun updateCameraModel(){
        cameraItemView.visibility = View.VISIBLE
        if(cameraStats == 0){
            centerImg.setImageResource(R.drawable.ic_camera_grey_svg)
        }else{
            centerImg.setImageResource(R.drawable.ic_camera_video_svg)
        }
    }

    fun settingAction() {
    }
    /** 开始滑动 */
    override fun onScrollStart(currentItemHolder: ViewHolder, adapterPosition: Int) {
        currentItemHolder.hideText()
    }

    override fun onScroll(
        scrollPosition: Float,
        currentPosition: Int,
        newPosition: Int,
        currentHolder: ViewHolder?,
        newCurrent: ViewHolder?
    ) {
    }

    /** 结束滚动，滚动停止 */
    override fun onScrollEnd(
        currentItemHolder: ViewHolder,
        adapterPosition: Int
    ) {
    }

    /**
     * Row order matters here. Index 0 is the preview-config item and index 1 the RH item, and the
     * fixed indices in sixRecycler's click handler address these rows. Both rows start unselected.
     */
    private val mSixBeanList : ArrayList<ColorBean> = arrayListOf(
            ColorBean(
                    R.drawable.ic_menu_sg_svg,
                    context.getString(R.string.iOS_merge),
                    CameraHelp.TYPE_SET_PREVIEWCONFIG,
                    false,
                    R.drawable.ic_menu_sg_n_svg
            ),
            ColorBean(
                    R.drawable.ic_menu_rh_svg,
                    context.getString(R.string.ios_double_light),
                    CameraHelp.TYPE_SET_RH,
                    false,
                    R.drawable.ic_menu_rh_n_svg
            )
    )

    constructor(context: Context) : this(context,null)
    /**
     * The one-argument constructor also ends here; the three-argument one makes the same initView
     * call.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.initView()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.initView()
    }

    /**
     * Inflates the layout before any findViewById lookup, then wires all panels. It hides them all
     * with selectPosition(0) and pushes the initial colour-bar and preview states through their
     * setters.
     */
    private fun initView() {
        inflate(context, R.layout.ui_menu_second_view, this)
        firstView()
        secondRecycler()
        thirdRecycler()
        fourRecycler()
        fiveRecycler()
        sixRecycler()

        selectPosition(0)
        // Assigning through the setter enables the colour option in fourAdapter; the initializer
        // value 440 alone never reaches the adapter.
        colorBarStats = 441

        // Runs the setter so the preview-config row is cleared and redrawn at startup.
        cameraPreviewStats = 450
    }

    /**
     * Each of these status fields works the same way: the value one above the initial code turns
     * the option on, and any other value turns it off. For example, 431 calls enContrast(true) and
     * 430 calls enContrast(false). Initial values are written straight to the backing field, so
     * the adapter learns of them only once a value is assigned.
     */
    var contrastStats: Int = 430
        set(value) {
            fourAdapter.enContrast(value == 431)
            field = value
        }

    var rotateStats: Int = 410
        set(value) {
            fourAdapter.enRotate(value == 411)
            field = value
        }


    var ddeStats: Int = 420
        set(value) {
            fourAdapter.enDde(value == 421)
            field = value
        }

    /**
     * 451 selects the preview-config row and any other value clears it. The loop counts rows up to
     * the first match; in mSixBeanList's order that row is at index 0, so only row 0 is redrawn.
     */
    var cameraPreviewStats: Int = 450
        set(value) {
            if(value == 451){
                val data = menuPAdapter.data
                var itemPosition= 0
                for(item in data) {
                    if(item.code == CameraHelp.TYPE_SET_PREVIEWCONFIG){
                        item.isSelect = true
                        break
                    }
                    itemPosition++
                }
                menuPAdapter.notifyItemChanged(itemPosition)
            }else{
                val data = menuPAdapter.data
                var itemPosition= 0
                for(item in data) {
                    if(item.code == CameraHelp.TYPE_SET_PREVIEWCONFIG){
                        item.isSelect = false
                        break
                    }
                    itemPosition++
                }
                menuPAdapter.notifyItemChanged(itemPosition)
            }
            field = value
        }

    var colorBarStats: Int = 440
        set(value) {
            fourAdapter.enColor(value == 441)
            field = value
        }

    var limitStats: Int = 460
        set(value) {
            fourAdapter.enLimit(value == 461)
            field = value
        }

    /**
     * 471 selects the RH row and other values clear it. The loop passes the preview-config row
     * first, so itemPosition ends at 1.
     */
    var cameraAlphaStats: Int = 470
        set(value) {
            if(value == 471){
                val data = menuPAdapter.data
                var itemPosition= 0
                for(item in data) {
                    if(item.code == CameraHelp.TYPE_SET_RH){
                        item.isSelect = true
                        break
                    }
                    itemPosition++
                }
                menuPAdapter.notifyItemChanged(itemPosition)
            }else{
                val data = menuPAdapter.data
                var itemPosition= 0
                for(item in data) {
                    if(item.code == CameraHelp.TYPE_SET_RH){
                        item.isSelect = false
                        break
                    }
                    itemPosition++
                }
                menuPAdapter.notifyItemChanged(itemPosition)
            }
            field = value
        }

    /**
     * This targets the zoom item. 481 selects it and any other value clears it. The list holds no
     * zoom item, so nothing changes and nothing is redrawn.
     */
    var cameraZoomStats: Int = 480
        set(value) {
            if(value == 481){
                val data = menuPAdapter.data
                var itemPosition= 0
                for(item in data) {
                    if(item.code == CameraHelp.TYPE_SET_ZOOM){
                        item.isSelect = true
                        break
                    }
                    itemPosition++
                }
                // If no row matches, the loop ends with itemPosition equal to data.size, and this
                // check skips the redraw.
                if (itemPosition < data.size) menuPAdapter.notifyItemChanged(itemPosition)
            }else{
                val data = menuPAdapter.data
                var itemPosition= 0
                for(item in data) {
                    if(item.code == CameraHelp.TYPE_SET_ZOOM){
                        item.isSelect = false
                        break
                    }
                    itemPosition++
                }
                if (itemPosition < data.size) menuPAdapter.notifyItemChanged(itemPosition)
            }
            field = value
        }


    var textColorStats: Int = 490
        set(value) {
            fourAdapter.enTextColor(value == 491)
            field = value
        }

    var alarmStats: Int = 500
        set(value) {
            fourAdapter.enAlarm(value == 501)
            field = value
        }


    var rotationStats: Int = 510
        set(value) {
            fourAdapter.enRotation(value == 511)
            field = value
        }

    /**
     * Only selectPosition sets this. It holds the last requested panel, including 0 when all
     * panels are hidden.
     */
    var showIndex = 0
        private set


    var mirrorStats: Int = 520
        set(value) {
            fourAdapter.enMirror(value == 521)
            field = value
        }

    /**
     * Every callback is optional and invoked with a safe call, so an event is simply dropped while
     * its listener is null.
     */
    var colorListener: ((state: Int, type :Int) -> Unit)? = null
    var fencelistener: ((state: Int) -> Unit)? = null
    var settingListener: ((state: Int) -> Unit)? = null
    var menuCameraListener: ((state: Int) -> Unit)? = null
    var temperatureListener: ((state: Int) -> Unit)? = null
    var cameraListener: ((state: Int) -> Unit)? = null
    var galleryImgListener: (() -> Unit)? = null
    var cameraStatsChangeListener: ((state: Int) -> Unit)? = null
}
