/*
 * Binds a list of OnGoingTask items into RecyclerView rows that can be collapsed or expanded, each
 * showing an icon, title, reward progress, a per-minute reward, a nested sub-task list and a
 * status badge. Header, small play and big play clicks go to the item click listener with a
 * ClickType. Lock layer clicks go to the time-lock listener, and status badge clicks go to
 * mOnClickQues. One shared CountDownTimer is started from a bind of a locked task; it writes the
 * remaining seconds into every locked task, refreshes those rows and calls the countdown listener
 * at zero. setData replaces the list and drops the timer, and onDestroy cancels it and releases
 * the exposure manager.
 */
package com.alrebex.ow.mvp.view.fragment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.open.R
import com.alrebex.ow.core.manager.CountdownSettings
import com.alrebex.ow.core.manager.ExposureManager
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.OnGoingTask
import com.alrebex.rcommonlib.ext.dp2pxInt
import com.alrebex.rcommonlib.ext.loadRoundCentImage
import com.alrebex.rcommonlib.tools.UiThreadUtils
import com.bumptech.glide.Glide

class OnGoingAdapter(
    private val mContext: Context,
    private val mOWConfig: OWConfig
) : RecyclerView.Adapter<OnGoingAdapter.OnGoingItemViewHolder>() {

    /**
     * The header click reports EXPAND or COLLAPSE, the small play button reports SMALL_BUTTON and
     * the big play button reports BIG_BUTTON.
     */
    enum class ClickType {
        SMALL_BUTTON, BIG_BUTTON,EXPAND,COLLAPSE
    }



    /**
     * Exposure checks run over the current list through calculateExposure, report to the listener
     * given in setOnItemExposureListener, and are stopped by cancelExposureTask or released in
     * onDestroy.
     */
    private val mExposureTaskManager = ExposureManager<OnGoingTask>().apply {
        setOnlyOnce(false)
    }

    /**
     * Stays null until the first setData. It is only reassigned on the UI thread, so bind, tick
     * updates and item counts all see the same list.
     */
    private var mOnGoingBeanList : List<OnGoingTask>? = null

    private var mCountdownListener:(() -> Unit)? = null

    private var mOnItemClickListener: (
        (Int, OnGoingTask, ClickType) -> Unit)? = null

    private var mOnTaskTimeLockClickListener: (
        (Int, OnGoingTask) -> Unit)? = null

    /**
     * A null value means no countdown is running. setData, onDestroy and onFinish set it to null,
     * and only onBindViewHolder can start a new one.
     */
    private var mCountdownTimer: CountDownTimer? = null

    /**
     * Receives the window y of the tapped status view and the task's status().
     */
    var mOnClickQues: ((Int,Int) -> Unit)? = null

    /**
     * Views are looked up once per holder. Every use in the adapter goes through ?., so a layout
     * that lacks one of these ids just skips that part of the bind.
     */
    class OnGoingItemViewHolder(val mRootView: View) : RecyclerView.ViewHolder(mRootView) {
        val mOfferIconView = itemView.findViewById<ImageView>(R.id.roulax_ongoing_item_icon)
        val mOfferTitleView = itemView.findViewById<TextView>(R.id.roulax_ongoing_item_title)
        val mRewardIconView = itemView.findViewById<ImageView>(R.id.roulax_ongoing_item_reward_icon)
        val mRewardTextView = itemView.findViewById<TextView>(R.id.roulax_ongoing_item_reward_text)
        val mTaskRecyclerView = itemView.findViewById<RecyclerView>(R.id.roulax_ongoing_item_task_rv)

        val mHeaderContainer : ViewGroup? = itemView.findViewById(R.id.roulax_ongoing_item_header_container)

        val mPerMinRewardIconView = itemView.findViewById<ImageView>(R.id.roulax_item_currtask_reward_per_min_icon)
        val mPerMinRewardNumView = itemView.findViewById<TextView>(R.id.roulax_item_currtask_reward_per_min_num)
        val mPerMinRewardTypeView = itemView.findViewById<TextView>(R.id.roulax_item_currtask_reward_per_min_type)

        val mCollapseBottomGroup = itemView.findViewById<Group>(R.id.roulax_ongoing_item_bottom_group)
        val mCollapseMiddleGroup = itemView.findViewById<Group>(R.id.roulax_ongoing_item_expand_group)

        val mPlayButton = itemView.findViewById<TextView>(R.id.roulax_ongoing_item_play_btn)
        val mCountdownLockLayer : ViewGroup? = itemView.findViewById(R.id.roulax_ongoing_item_lock)
        val mCountdownLockText : TextView? = itemView.findViewById(R.id.roulax_ongoing_item_lock_countdown)

        val mBigPlayButton = itemView.findViewById<TextView>(R.id.roulax_ongoing_item_reward_play_btn_big)
        val mBigCountdownLockLayer : ViewGroup? = itemView.findViewById(R.id.roulax_ongoing_item_big_lock)
        val mBigCountdownLockText : TextView? = itemView.findViewById(R.id.roulax_ongoing_item_big_lock_countdown)

         val mCollapseArrowView : ImageView? = itemView.findViewById(R.id.roulax_ongoing_item_arrow)

        //Pending Task

        val mTaskStatusLay = itemView.findViewById<View?>(R.id.roulax_ongoing_item_task_status_container)
        val mTaskStatus = itemView.findViewById<TextView?>(R.id.roulax_task_status)



    }

    /**
     * 设置折叠状态
     * state 0 收起, 2 展开; 任务 endTime() <= 0 时加 1, 显示倒计时锁
     */
    private fun changeCollapsed(holder: OnGoingItemViewHolder,state:Int,task: OnGoingTask) {
        val endTime = task.endTime()
        // state must be 0 (collapsed) or 2 (expanded); the lock bit 1 is added only when
        // endTime() <= 0, e.g. state 2 with endTime() == 0 gives 3, expanded and locked. Any other
        // state value would mix with the lock bit.
        val type = state or if (endTime > 0L) 0 else 1
        when (type) {
            0 -> {//state = collapsed
                holder.mCollapseMiddleGroup?.setVisibility(View.GONE)
                holder.mCollapseBottomGroup?.setVisibility(View.VISIBLE)
                holder.mCollapseArrowView?.setImageResource(R.drawable.roulax_icon_collapsed)
                holder.mBigPlayButton?.setVisibility(View.GONE)
                holder.mBigCountdownLockLayer?.setVisibility(View.GONE)
                holder.mPlayButton?.setVisibility(View.VISIBLE)
                holder.mCountdownLockLayer?.setVisibility(View.GONE)
            }
            1 -> { //state = collapsed,lock
                holder.mCollapseMiddleGroup?.setVisibility(View.GONE)
                holder.mCollapseBottomGroup?.setVisibility(View.VISIBLE)
                holder.mCollapseArrowView?.setImageResource(R.drawable.roulax_icon_collapsed)
                holder.mBigPlayButton?.setVisibility(View.GONE)
                holder.mBigCountdownLockLayer?.setVisibility(View.GONE)
                holder.mPlayButton?.setVisibility(View.INVISIBLE)
                holder.mCountdownLockLayer?.setVisibility(View.VISIBLE)
            }
            2 -> {//state = expand
                holder.mCollapseMiddleGroup?.setVisibility(View.VISIBLE)
                holder.mCollapseBottomGroup?.setVisibility(View.GONE)
                holder.mCollapseArrowView?.setImageResource(R.drawable.roulax_icon_expanded)
                holder.mBigPlayButton?.setVisibility(View.VISIBLE)
                holder.mBigCountdownLockLayer?.setVisibility(View.GONE)
                holder.mPlayButton?.setVisibility(View.INVISIBLE)
                holder.mCountdownLockLayer?.setVisibility(View.GONE)
            }
            3 -> { //state = expand,lock
                holder.mCollapseMiddleGroup?.setVisibility(View.VISIBLE)
                holder.mCollapseBottomGroup?.setVisibility(View.GONE)
                holder.mCollapseArrowView?.setImageResource(R.drawable.roulax_icon_expanded)
                holder.mBigPlayButton?.setVisibility(View.GONE)
                holder.mBigCountdownLockLayer?.setVisibility(View.VISIBLE)
                holder.mPlayButton?.setVisibility(View.INVISIBLE)
                holder.mCountdownLockLayer?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Reports 0 before any list is set, so nothing is bound until setData runs.
     */
    override fun getItemCount(): Int {
        return mOnGoingBeanList?.size ?: 0
    }

    /**
     * The running timer is cancelled and cleared so the new list can start its own countdown on
     * bind. Any thread may call this, because the list, the timer and the refresh change on the UI
     * thread.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(pOnGoingBeanList: List<OnGoingTask>) {
        UiThreadUtils.runOnUiThread {
            mOnGoingBeanList = pOnGoingBeanList
            mCountdownTimer?.cancel()
            mCountdownTimer = null
            this@OnGoingAdapter.notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(pListener: (Int, OnGoingTask, ClickType) -> Unit) {
        mOnItemClickListener = pListener
    }

    /**
     * Called on the UI thread each time the shared countdown reaches zero.
     */
    fun setCountdownListener(countdownListener: () -> Unit) {
         mCountdownListener = countdownListener
    }

    /**
     * The listener gets the bound position and the task captured at bind time, not a fresh lookup
     * in the list.
     */
    fun setTaskTimeLockClickListener(onTaskTimeLockClickListener: (Int, OnGoingTask) -> Unit) {
         mOnTaskTimeLockClickListener = onTaskTimeLockClickListener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: OnGoingItemViewHolder, position: Int) {
        // When the list is null, binding leaves the row untouched.
        mOnGoingBeanList?.let { taskList ->
            taskList[position]?.apply {
                val task = this
                val itemView = holder.itemView
                // Margins are reset on every bind because rows are recycled. For example, in a
                // list of 3, positions 0 and 1 get a 26dp bottom margin and position 2 gets 5dp,
                // so a row that moves off the end gets its larger gap back.
                val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
                layoutParams.setMargins(mContext.dp2pxInt(1f), 0,
                    mContext.dp2pxInt(1f),
                    mContext.dp2pxInt(if (position != taskList.size -1) 26f else 5f))
                itemView.layoutParams = layoutParams

                // isCollapsed() true binds collapsed (0), otherwise expanded (2). The lock overlay
                // still depends on endTime().
                changeCollapsed(holder,if (isCollapsed()){
                    0
                }else{ 2 },
                    task = this
                )

                holder.mOfferIconView?.loadRoundCentImage(this.iconUrl(), 7f)
                holder.mOfferTitleView?.setText(title())
                holder.mRewardIconView?.let { ivRewardIcon ->
                    Glide.with(itemView).load(mOWConfig.currency()?.vcIcon.orEmpty()).into(ivRewardIcon)
                }

                // When rewardProcess() is 0, only the maximum reward and currency name are shown.
                // Otherwise earned and maximum are shown together. A missing currency gives an
                // empty name.
                holder.mRewardTextView?.let { tvRewardText ->
                    tvRewardText.text = if (rewardProcess() == 0) {
                        String.format(mContext.getString(R.string.roulax_up_to), maxReward(), mOWConfig.currency()?.vcName.orEmpty())
                    } else {
                        String.format(mContext.getString(R.string.roulax_reward_process), earnedReward(), maxReward(), mOWConfig.currency()?.vcName.orEmpty())
                    }
                }

                holder.mTaskRecyclerView?.let { taskRecyclerView ->
                    taskRecyclerView.isFocusableInTouchMode = false
                    // A new child adapter is built on every bind, so the nested task list always
                    // reflects task.subTasks().
                    val taskListAdapter = TaskListAdapter(mContext, mOWConfig).apply {
                        setData(task.subTasks())
                    }
                    taskRecyclerView.adapter = taskListAdapter
                }
                holder.mHeaderContainer?.setOnClickListener {
                    //展开/收起点击
                    var isExpand = task.isExpanded()
                    // isExpanded() is read before the listener runs. If it is true, COLLAPSE is
                    // reported and the row is redrawn collapsed right away; otherwise EXPAND and
                    // expanded.
                    mOnItemClickListener?.invoke(position,mOnGoingBeanList!![position], if (isExpand)
                        ClickType.COLLAPSE else ClickType.EXPAND)
                    changeCollapsed(holder,if (isExpand){
                        0
                    }else{ 2 },
                        task = task
                    )
                }

                holder.mPerMinRewardIconView?.let { ivReward ->
                    Glide.with(itemView).load(mOWConfig.currency()?.vcIcon.orEmpty()).into(ivReward)
                }

                holder.mPerMinRewardNumView?.let { tvRewardNum ->
                    tvRewardNum.text = currentSubTask()?.reward().toString()
                }

                // When there is no current sub-task, the minutes shown fall back to 0.
                holder.mPerMinRewardTypeView?.let { tvRewardType ->
                    tvRewardType.text = String.format(mContext.getString(R.string.roulax_reward_in_mins), mOWConfig.currency()?.vcName, currentSubTask()?.minutes() ?: 0)
                }



                holder.mPlayButton?.setOnClickListener {
                    // Like the header, this looks up the current list entry at click time.
                    mOnItemClickListener?.invoke(position,mOnGoingBeanList!![position], ClickType.SMALL_BUTTON)
                }
                holder.mCountdownLockLayer?.setOnClickListener {
                    mOnTaskTimeLockClickListener?.invoke(position,task)
                }
                // The small and big lock texts show the same countdownSeconds() value, so both
                // layers stay in step whatever the collapse state.
                holder.mCountdownLockText?.text = formatCountdownText(task.countdownSeconds())

                holder.mBigPlayButton?.setOnClickListener {
                    mOnItemClickListener?.invoke(position,mOnGoingBeanList!![position], ClickType.BIG_BUTTON)
                }

                holder.mBigCountdownLockLayer?.setOnClickListener {
                    mOnTaskTimeLockClickListener?.invoke(position,task)
                }
                holder.mBigCountdownLockText?.text = formatCountdownText(task.countdownSeconds())

                handleTaskStatus(holder,task)
                // The timer starts only from a bind, and only when none is running and this task's
                // isLocked() is true.
                if (mCountdownTimer == null && isLocked()) {
                    startCountdownTimer()
                }
            }


        }

    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds with integer division and
     * remainders. For example, 90061 gives "1D 1H 1M 1S" (86400 + 3600 + 60 + 1).
     */
    private fun formatCountdownText(time:Long):String{
        val days = time / 86400
        val hours = time % 86400 / 3600
        val minutes = time % 3600 / 60
        val seconds = time % 60
        return "${days}D ${hours}H ${minutes}M ${seconds}S"
    }

    /**
     * Inflated against the parent for layout params but not attached; RecyclerView attaches the
     * row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnGoingItemViewHolder {
        val v =
            LayoutInflater.from(mContext).inflate(R.layout.roulax_wall_item_ongoing_layout, parent, false)
        return OnGoingItemViewHolder(v)
    }

    /**
     * Sets the status badge on each bind from the currency's pendingShow value and the task's
     * status().
     */
    private fun handleTaskStatus(holder: OnGoingItemViewHolder,task: OnGoingTask) {
        holder.mTaskStatusLay?.apply {
            var pendingShow  = mOWConfig.currency()?.pendingShow
            // INVISIBLE keeps the badge's space in the layout, so rows keep the same shape whether
            // or not the badge is shown.
            if (pendingShow == 2) {
                this.visibility = View.INVISIBLE
            } else {
                this.visibility = View.VISIBLE
                // Only status 2 shows the available style; every other status value shows pending.
                when (task.status()) {
                    2 -> {
                        setBackgroundResource(R.drawable.roulax_bg_wall_task_status_available)
                        holder.mTaskStatus?.text = mContext.getString(R.string.roulax_available)
                    }

                    else -> {
                        setBackgroundResource(R.drawable.roulax_bg_wall_task_status_pending)
                        holder.mTaskStatus?.text = mContext.getString(R.string.roulax_pending)
                    }
                }
                setOnClickListener { view ->
                    val top = IntArray(2) { 0 }
                    // getLocationInWindow fills the array with the view's top-left x and y, so
                    // index 1 is the top edge used below.
                    view.getLocationInWindow(top)
                    // y is the vertical centre of the status view in window coordinates. It is
                    // passed to mOnClickQues together with the task's status().
                    val y = top[1] + view.height / 2
                    mOnClickQues?.invoke(y,task.status())
                }
            }
        }
    }

    /**
     * After this runs, no more ticks update the list, and a later bind of a locked task would
     * start a fresh timer.
     */
    fun onDestroy() {
        mExposureTaskManager.release()
        mCountdownTimer?.cancel()
        mCountdownTimer = null
    }

    /**
     * One timer is shared by every task. It runs CountdownSettings.countdownSeconds seconds and
     * ticks once per second.
     */
    private fun startCountdownTimer() {
        (CountdownSettings.countdownSeconds * 1000).let { duration ->
            mCountdownTimer = object : CountDownTimer(duration, 1000) {
                // Holds the seconds from the last tick, so onFinish can tell whether zero was
                // already reported. For example, a last tick at 999 ms gives 0 and onFinish skips,
                // while a last tick at 1500 ms leaves 1 and onFinish sends 0.
                var remainingSeconds = 0L

                override fun onTick(millisUntilFinished: Long) {
                    // Integer division floors, so 4999 ms shows as 4 seconds.
                    val secondsUntilFinished = millisUntilFinished / 1000
                    remainingSeconds = secondsUntilFinished
                    updateCountdownText(remainingSeconds)
                }

                override fun onFinish() {
                    // 在倒计时完成后释放引用
                    mCountdownTimer = null
                    if (remainingSeconds != 0L) {
                        updateCountdownText(0)
                    }
                }
            }
           mCountdownTimer?.start()
        }
    }

    /**
     * Posted to the UI thread, as setData is, so task values and item notifications change on the
     * same thread that binds rows.
     */
    private fun updateCountdownText(seconds: Long) {
        UiThreadUtils.runOnUiThread {
            mOnGoingBeanList?.let { tasks ->
                for (i in 0 until tasks.size) {
                    val task = tasks[i]
                    if (task.isLocked()) {
                        // 更新列表中的任务数据
                        if (seconds == 0L) {
                            // At zero, setEndTime(1) runs before the remaining time is written.
                            task.setEndTime(1)
                        }
                        // The following notifyItemChanged rebinds the row, which writes these
                        // seconds into both lock texts. At zero, endTime() is now 1, so
                        // changeCollapsed drops the lock bit; for example, expanded-and-locked 3
                        // becomes 2 and the big play button shows again.
                        task.setCountdownSeconds(seconds)

                        // 通知适配器该项已更改
                        this@OnGoingAdapter.notifyItemChanged(i)
                    }
                }

                // Fires once per countdown reaching 0, even when no task is locked.
                if (seconds == 0L){
                    mCountdownListener?.invoke()
                }

            }
        }
    }

    /**
     * Does nothing until setData has supplied a list.
     */
    fun calculateExposure(recyclerView: RecyclerView) {
        mOnGoingBeanList?.let {
            mExposureTaskManager.checkExposure(recyclerView, it)
        }

    }


    /**
     * Replaces any earlier exposure listener on the shared manager.
     */
    fun setOnItemExposureListener(listener: ExposureManager.ExposureListener<OnGoingTask>) {
        mExposureTaskManager.setExposureListener(listener)
    }

    /**
     * Stops pending exposure checks without releasing the manager, unlike onDestroy.
     */
    fun cancelExposureTask() {
        mExposureTaskManager.cancel()
    }

}
