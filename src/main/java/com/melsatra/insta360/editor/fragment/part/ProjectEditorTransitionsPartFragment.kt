/*
 * Shows an editor panel with a horizontal list of transition choices and a seek bar for the
 * transition duration, and reports the user's picks to the caller. The companion functions keep at
 * most one instance under a fixed tag in the part container, and they push selection, duration
 * range and duration into it. These setters may run before the views exist. They then only store
 * state, and onViewCreated replays the stored duration once the seek bar is built. Duration and
 * seek bar progress map linearly between mMinDuration and mMaxDuration on a 0..100 scale. Choices
 * flow back through the hide listener and three function callbacks.
 */
package com.melsatra.insta360.editor.fragment.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.utils.transition.TransitionUtil
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.model.data.BasicFadeInFadeOutMaterialTransition
import com.melsatra.insta360.editor.model.data.BlurLeftSlideWiggleTransition
import com.melsatra.insta360.editor.model.data.BlurMoveMaterialTransition
import com.melsatra.insta360.editor.model.data.BlurRotationMaterialTransition
import com.melsatra.insta360.editor.model.data.BlurSlideLeftMaterialTransition
import com.melsatra.insta360.editor.model.data.BlurSlideTopMaterialTransition
import com.melsatra.insta360.editor.model.data.BlurTopSlideWiggleTransition
import com.melsatra.insta360.editor.model.data.BlurZoomInMaterialTransition
import com.melsatra.insta360.editor.model.data.BlurZoomOutMaterialTransition
import com.melsatra.insta360.editor.model.data.MaskSliceFourBlocksMaterialTransition
import com.melsatra.insta360.editor.model.data.MaterialTransition
import com.melsatra.insta360.editor.model.data.NoneMaterialTransition
import com.melsatra.insta360.editor.widget.TextSeekBar
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.params.CutScene
import kotlin.math.roundToInt

/**
 * Holds the selection and the duration range as plain fields, so callers can configure it before
 * it is attached.
 */
class ProjectEditorTransitionsPartFragment : Fragment() {

    companion object {
        private const val KEY_IS_SHOW_TRANSITIONS_ITEM = "isShowTransitionsItem"

        private const val TAG_ADD_MATERIAL_PART_FRAGMENT = "add_material_part_fragment"
        /**
         * The first argument is passed as false, so whether these debug lines are emitted depends
         * on PrefixLog.
         */
        private val mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "TransitionsPartFragment ")
        private const val MAX_PROGRESS = 100

        fun show(
            fragmentManager: FragmentManager?,
            mediatorView: IProjectEditorMediatorView,
            minDuration: Long,
            maxDuration: Long,
            isShowTransitionsItem: Boolean,
            cutScene: CutScene
        ) {
            // Any panel already under the tag is removed in the same transaction that adds the new
            // one, so only one instance exists after the commit.
            val fragment = fragmentManager?.findFragmentByTag(TAG_ADD_MATERIAL_PART_FRAGMENT)
            val transaction = fragmentManager?.beginTransaction()
            fragment?.let {
                transaction?.remove(it)
            }

            val newFragment = ProjectEditorTransitionsPartFragment()

            val bundle = Bundle()
            bundle.putBoolean(KEY_IS_SHOW_TRANSITIONS_ITEM, isShowTransitionsItem)
            newFragment.arguments = bundle

            // Order matters here. With no view yet, setSelected only stores the selection, and the
            // range must be set before setDuration because clamping and mIsEnable read it. The
            // duration callback is assigned only further down, so a clamp made here notifies no
            // one.
            newFragment.setSelected(cutScene)
            newFragment.setDurationRange(minDuration.toInt(), maxDuration.toInt())
            newFragment.setDuration(cutScene.getDuration())

            // 隐藏
            newFragment.setOnHideListener(ShowHideListener(mediatorView, fragmentManager))

            newFragment.mAddMaterialCallback = ShowAddMaterialCallback(mediatorView)

            newFragment.mSelectTransition = ShowSelectTransition(mediatorView)

            // 设置转场
            newFragment.mTransitionDurationChangeCallback = ShowDurationChangeCallback(mediatorView)

            transaction?.add(R.id.fragment_part_container, newFragment, TAG_ADD_MATERIAL_PART_FRAGMENT)
            // commitAllowingStateLoss lets the transaction commit even after the host has saved
            // its state, at the risk of it not being restored.
            transaction?.commitAllowingStateLoss()
        }

        fun hide(fragmentManager: FragmentManager?) {
            val fragment = fragmentManager?.findFragmentByTag(TAG_ADD_MATERIAL_PART_FRAGMENT)
            if (fragment == null) {
                return
            }
            // fragmentManager cannot be null here, because a fragment was found through it.
            val transaction = fragmentManager!!.beginTransaction()
            transaction.remove(fragment)
            transaction.commitAllowingStateLoss()
        }

        fun updateTransitionItem(
            fragmentManager: FragmentManager?,
            isShowTransitionsItem: Boolean,
            minDuration: Long,
            maxDuration: Long,
            cutScene: CutScene,
        ) {
            val fragment = fragmentManager?.findFragmentByTag(TAG_ADD_MATERIAL_PART_FRAGMENT)
            // Does nothing when no panel is showing or the tag belongs to another fragment type.
            // Otherwise it applies the same sequence as show, in the same order.
            if (fragment is ProjectEditorTransitionsPartFragment) {
                fragment.updateTransitionItem(isShowTransitionsItem)
                fragment.setSelected(cutScene)
                fragment.setDurationRange(minDuration.toInt(), maxDuration.toInt())
                fragment.setDuration(cutScene.getDuration())
            }
        }

    }

    private var mOnHideListener: OnHideListener? = null
    var mAddMaterialCallback: (() -> Unit)? = null
    var mSelectTransition: ((cutSceneType: CutScene.Type, duration: Int?) -> Unit)? = null
    var mTransitionDurationChangeCallback: ((Int) -> Unit)? = null
    private var mMinDuration: Int = 0
    /**
     * Starts one above mMinDuration so the progress formulas do not divide by zero before
     * setDurationRange runs.
     */
    private var mMaxDuration: Int = 1
    private var mMaterialTransitionDuration: Int = 0
    /**
     * True only when the maximum allowed duration exceeds TransitionUtil.DURATION_MIN_TRNAITION.
     * When false, the seek bar is disabled and selections are not reported.
     */
    private var mIsEnable : Boolean = false

    private var mSelectedMaterialTransition : MaterialTransition = NoneMaterialTransition

    private lateinit var mRecyclerView: RecyclerView
    var mAdapter: AddMaterialFragmentAdapter? = null

    private lateinit var mHideView : View

    // 转场时长进度条
    var mProgressContainer : ViewGroup? = null
    var mSettingTransitionSeekBar: TextSeekBar? = null

    private var mIsShowTransitionsItem = true

    fun updateTransitionItem(isShowTransitionsItem: Boolean) {
        this.mIsShowTransitionsItem = isShowTransitionsItem
        if (isShowTransitionsItem) {
            // An empty list hides every choice. Visibility is then recomputed, because a hidden
            // list also hides the seek bar.
            mAdapter?.setData(getMaterialTransitionList())
        } else {
            mAdapter?.setData(ArrayList())
        }
        updateSeekBarVisibility()
    }

    fun setDurationRange(min : Int, max : Int) {
        this.mMinDuration = min
        this.mMaxDuration = max
        mIsEnable = mMaxDuration > TransitionUtil.DURATION_MIN_TRNAITION

        mPrefixLog.d("mMaxDuration:$mMaxDuration  mMinDuration:$mMinDuration")
    }

    fun setDuration(duration : Int) {
        mPrefixLog.d("setDuration duration:$duration")
        // Clamps into the range when enabled and forces 0 when disabled. With min 300 and max
        // 1000, a request of 1500 becomes 1000, 100 becomes 300, and 650 stays 650.
        mMaterialTransitionDuration = if (mIsEnable) {
            if (duration > mMaxDuration) {
                mMaxDuration
            } else if (duration < mMinDuration) {
                mMinDuration
            } else {
                duration
            }
        } else {
            0
        }
        mPrefixLog.d("setDuration mMaterialTransitionDuration:$mMaterialTransitionDuration")

        // 时长被修正时通知外部
        if (mMaterialTransitionDuration != duration && mSelectedMaterialTransition.cutSceneType != CutScene.Type.NONE) {
            mTransitionDurationChangeCallback?.invoke(mMaterialTransitionDuration)
        }

        mSettingTransitionSeekBar?.let {
            it.setSeekBarEnable(mIsEnable)
            if (mIsEnable) {
                // 按转场时长设置进度
                it.setProgress(getProgress(mMaterialTransitionDuration))
            } else {
                // When disabled, the bar is zeroed and the minimum-length toast is shown only
                // while the transition list is visible.
                if (mIsShowTransitionsItem) {
                    it.setProgress(0)
                    (activity as? FrameworksActivity)?.showToast(
                        FrameworksStringUtils.getInstance()
                            .getString(R.string.editor_project_transition_min_tip)
                    )
                }
            }
        }
    }

    private fun getProgress(duration: Int): Int {
        // Example: with min 300 and max 1000, a duration of 650 gives 100 * 350 / 700 = 50.
        return (MAX_PROGRESS * ((duration - mMinDuration) * 1.0f / (mMaxDuration - mMinDuration))).roundToInt()
    }

    private fun getDuration(progress: Int): Int {
        // Inverse of getProgress: progress 50 gives 0.5 * 700 + 300 = 650. toInt truncates, so
        // fractional results round down.
        return (progress * 1.0f / MAX_PROGRESS * (mMaxDuration - mMinDuration) + mMinDuration).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The true fallback applies only when there are no arguments at all. A bundle lacking the
        // key yields false from getBoolean.
        mIsShowTransitionsItem = arguments?.getBoolean(KEY_IS_SHOW_TRANSITIONS_ITEM) ?: true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.editor_project_add_material_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initHideView(view)
        initRecyclerView(view)
        initSeekBarContainer(view)
        // Re-applies the duration stored before the view existed, now that the seek bar can take
        // its progress, enabled state and possible toast. It must follow initSeekBarContainer.
        setDuration(mMaterialTransitionDuration)
    }

    private fun initHideView(view: View) {
        mHideView = view.findViewById(R.id.hide_view_iv)
        mHideView.setOnClickListener {
            mOnHideListener?.onHideAction()
        }
    }

    private fun initSeekBarContainer(view: View) {
        mProgressContainer = view.findViewById(R.id.progress_container)

        // Runs before the seek bar lookup because it only needs the container.
        updateSeekBarVisibility()

        mSettingTransitionSeekBar = view.findViewById(R.id.setting_transaction_seek_bar)
        mSettingTransitionSeekBar!!.setMin(0)
        mSettingTransitionSeekBar!!.setMax(MAX_PROGRESS)
        // text 显示策略
        mSettingTransitionSeekBar!!.setTextShowStrategy(object: TextSeekBar.TextShowStrategy {
            override fun getText(min: Int, max: Int): String {
                // The value handed in as min is the current progress, shown as its converted
                // duration.
                return DurationUtils.getShowTimeText(getDuration(min).toLong())
            }
        })

        mSettingTransitionSeekBar!!.setSeekBarChangeListener(
            object : TextSeekBar.IOnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: TextSeekBar?, min: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: TextSeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: TextSeekBar?) {
                    // Only the end of a drag is reported, because onProgressChanged is empty, so
                    // intermediate positions never reach the caller. Nothing is sent while
                    // disabled.
                    val duration = getDuration(mSettingTransitionSeekBar!!.progress)
                    if (mIsEnable) {
                        mTransitionDurationChangeCallback?.invoke(duration)
                    }
                }
            })
    }


    fun setSelected(cutScene: CutScene) {
        mSelectedMaterialTransition = MaterialTransition.getMaterialTransition(cutScene)
        // Before the view exists, mAdapter is null and only the stored selection changes. When the
        // transition is not in the list, this returns before visibility is refreshed.
        mAdapter?.let {
            val position = it.getItemPosition(mSelectedMaterialTransition)
            if(position == -1)
                return
            it.setSelectedPosition(position)
            mRecyclerView.smoothScrollToPosition(position)
        }
        updateSeekBarVisibility()
    }

    fun setOnHideListener(onHideListener: OnHideListener) {
        mOnHideListener = onHideListener
    }

    private fun initRecyclerView(view: View) {
        mRecyclerView = view.findViewById(R.id.transition_content_rv)
        mAdapter = AddMaterialFragmentAdapter()
        if (mIsShowTransitionsItem) {
            mAdapter?.setData(getMaterialTransitionList())
        } else {
            mAdapter?.setData(ArrayList())
        }
        mRecyclerView.adapter = mAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mRecyclerView.addItemDecoration(TransitionItemDecoration())
        mAdapter?.setOnItemClick(object : AddMaterialFragmentAdapter.OnItemClickListener {
            override fun onItemContentClick(materialTransition: MaterialTransition) {
                // The new choice is stored and the seek bar visibility updated even when disabled.
                // Only the notification depends on mIsEnable.
                mSelectedMaterialTransition = materialTransition
                updateSeekBarVisibility()
                // None always carries duration 0. Any other choice takes the seek bar's current
                // position, converted back to a duration.
                val duration = if (materialTransition.cutSceneType == CutScene.Type.NONE) {
                    0
                } else {
                    getDuration(mSettingTransitionSeekBar!!.progress)
                }
                if (mIsEnable) {
                    mSelectTransition?.invoke(materialTransition.cutSceneType, duration)
                }
            }

            override fun onHeaderClick() {
                mAddMaterialCallback?.invoke()
            }

        })

        // 滚动到对应item
        val selectedPosition = mAdapter!!.getItemPosition(mSelectedMaterialTransition)
        if(selectedPosition == -1)
            return
        mAdapter!!.setSelectedPosition(selectedPosition)

        // The scroll waits for the first layout pass, when the list has measured its items. The
        // listener removes itself, so the scroll happens once.
        mRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                mRecyclerView.smoothScrollToPosition(selectedPosition)
            }
        })
    }

    private fun updateSeekBarVisibility() {
        mProgressContainer?.let {
            // A hidden list hides the duration bar whatever is selected. Otherwise the bar shows
            // only for a choice other than None.
            if(!mIsShowTransitionsItem) {
                it.visibility = View.GONE
                return
            }
            if (mSelectedMaterialTransition != NoneMaterialTransition) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    private fun getMaterialTransitionList() : List<MaterialTransition> {
        // The order here fixes adapter positions, with None always at position 0, and
        // getItemPosition and smooth scrolling depend on it.
        val list = mutableListOf<MaterialTransition>()

        // None
        list.add(NoneMaterialTransition)

        // Blur
        list.add(BlurSlideTopMaterialTransition)
        list.add(BlurSlideLeftMaterialTransition)
        list.add(BlurZoomInMaterialTransition)
        list.add(BlurZoomOutMaterialTransition)
        list.add(BlurRotationMaterialTransition)
        list.add(BlurMoveMaterialTransition)
        list.add(BlurLeftSlideWiggleTransition)
        list.add(BlurTopSlideWiggleTransition)

        // Basic
        list.add(BasicFadeInFadeOutMaterialTransition)

        // Mask
        list.add(MaskSliceFourBlocksMaterialTransition)

        return list
    }
}
