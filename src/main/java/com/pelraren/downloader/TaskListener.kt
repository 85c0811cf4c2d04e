/*
 * Callbacks a caller implements to follow a task's start, percent progress and end states.
 */
package com.pelraren.downloader

import com.pelraren.downloader.state.EndState

interface TaskListener {

    fun taskStart(task: TaskBean)

    fun taskEnd(task: TaskBean, state: EndState,error:Exception?)

    fun progress(task: TaskBean, percent: Int)
}
