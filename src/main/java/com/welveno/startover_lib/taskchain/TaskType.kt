/*
 * Task kinds of the task chain; RED_PACKET is the single kind.
 */
package com.welveno.startover_lib.taskchain

enum class TaskType {
    RED_PACKET
}
