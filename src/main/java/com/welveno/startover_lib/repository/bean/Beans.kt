package com.welveno.startover_lib.repository.bean

/** The ad switches; 1 is on. */
class AdConfigBean(val adSwitch: Int, val blackAdSwitch: Int)

class BlackBean(val isBlack: Boolean)

class ReportIpBean(val ip: String)

/** Server time in epoch milliseconds. */
class ServiceTimeBean(val currentTime: Long)

/**
 * icon is a drawable resource id, set with setImageResource.
 */
class RedPacketMarqueeModel(val icon: Int, val text: String, val time: String)

/**
 * amount is shown cut to two decimals.
 */
class RewardHistoryModel(val date: String, val amount: Double)

/**
 * One day of the seven-day sign period: date is that day's local midnight in epoch milliseconds,
 * indexDate its place 1..7; signCount and awardSize grow with each sign of the day.
 */
class SignBean(
    val date: Long,
    val indexDate: Int,
    var isSign: Boolean = false,
    var signCount: Int = 0,
    var awardSize: Double = 0.0
)
