/*
 * Binds a list of SubTask steps to rows of roulax_wall_item_task_layout, each showing the step's
 * title and its reward in the currency's name.
 */
package com.alrebex.ow.mvp.view.fragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.open.R
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.SubTask

/**
 * Lists the steps of one ongoing task, each with its reward.
 */
class TaskListAdapter(private val mContext: Context, private val mOWConfig: OWConfig) :
    RecyclerView.Adapter<TaskListAdapter.TaskViewHolder>() {

    class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout without these ids fail when the holder is made, not at bind.
         */
        val mTitleView = itemView.findViewById<TextView>(R.id.roulax_task_item_title)!!
        val mRewardView = itemView.findViewById<TextView>(R.id.roulax_task_item_reward)!!
    }

    private var mTaskList: List<SubTask> = emptyList()

    /**
     * The list is kept as given, not copied, and every row is rebound.
     */
    fun setData(taskList: List<SubTask>) {
        mTaskList = taskList
        notifyDataSetChanged()
    }

    override fun getItemCount() = mTaskList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        return TaskViewHolder(LayoutInflater.from(mContext).inflate(R.layout.roulax_wall_item_task_layout, parent, false))
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val task = mTaskList[position]
        holder.mTitleView.text = task.title()
        // With reward 30 and vcName "Coins" this reads "+30 Coins"; with no currency or no name it
        // is "+30 ", keeping the space.
        holder.mRewardView.text = "+${task.reward()} ${mOWConfig.currency()?.vcName.orEmpty()}"
    }
}
