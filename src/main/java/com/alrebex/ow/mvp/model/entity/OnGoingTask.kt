package com.alrebex.ow.mvp.model.entity

/**
 * One step of an ongoing task: its title, its reward and the minutes of play it asks for.
 */
class SubTask(private val title: String, private val reward: Int, private val minutes: Int) {
    fun n() = title
    fun i() = reward
    fun h() = minutes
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
    /** Greater than 0 once the task is unlocked; a locked task counts down to its unlock. */
    private var unlocked: Int,
    /** Seconds left until the unlock. */
    private var countdownSeconds: Long
) {
    fun a() = subTasks
    fun a(seconds: Long) {
        countdownSeconds = seconds
    }
    fun b() = earnedReward
    fun b(unlocked: Int) {
        this.unlocked = unlocked
    }
    fun f() = status
    fun h() = unlocked.toLong()
    fun i() = iconUrl
    fun n() = title
    fun O() = collapsed
    fun p() = maxReward
    fun P() = countdownSeconds
    fun R() = currentSubTask
    fun s() = unlocked <= 0
    fun S() = rewardProcess
    fun t() = !collapsed
}
