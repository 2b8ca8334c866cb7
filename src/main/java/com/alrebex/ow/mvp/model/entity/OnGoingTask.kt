package com.alrebex.ow.mvp.model.entity

/**
 * One step of an ongoing task: its title, its reward and the minutes of play it asks for.
 */
class SubTask(private val title: String, private val reward: Int, private val minutes: Int) {
    fun title() = title
    fun reward() = reward
    fun minutes() = minutes
}

/**
 * A task the user is playing, as the offerwall lists it.
 */
class OnGoingTask(
    private val subTasks: List<SubTask>,
    private val iconUrl: String,
    private val title: String,
    /** Reward earned so far and the most that can be earned. */
    private val earnedReward: Int,
    private val maxReward: Int,
    /** 0 until a step is finished, then the reward shows as progress. */
    private val rewardProcess: Int,
    /** 2 is available; any other value is pending. */
    private val status: Int,
    private val collapsed: Boolean,
    /** The step being played now. */
    private val currentSubTask: SubTask?,
    /** Greater than 0 while the task can be played; otherwise it is locked and counts down. */
    private var endTime: Int,
    /** Seconds left until the unlock. */
    private var countdownSeconds: Long
) {
    fun subTasks() = subTasks
    fun setCountdownSeconds(seconds: Long) {
        countdownSeconds = seconds
    }
    fun earnedReward() = earnedReward
    fun setEndTime(endTime: Int) {
        this.endTime = endTime
    }
    fun status() = status
    fun endTime() = endTime.toLong()
    fun iconUrl() = iconUrl
    fun title() = title
    fun isCollapsed() = collapsed
    fun maxReward() = maxReward
    fun countdownSeconds() = countdownSeconds
    fun currentSubTask() = currentSubTask
    fun isLocked() = endTime <= 0
    fun rewardProcess() = rewardProcess
    fun isExpanded() = !collapsed
}
