/*
 * Plays a randomly fetched ad video full screen and grants a reward through LocalRewardBridge once
 * a per-second countdown runs out. initView reads the loop, mute and countdown settings from the
 * intent, and getVideoUrl then requests a video on the IO dispatcher and starts playback on the
 * main thread. A failed request or an empty URL closes the activity with the reward invalid.
 * Playback states, onPause/onResume and the leave dialog start and stop the countdown, while
 * residueTime carries the seconds left, so each restart continues from where it stopped. The close
 * button either offers the leave dialog while time remains or closes with the reward.
 */
package com.welveno.ad.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.welveno.ad.R
import com.welveno.ad.SQAdManager
import com.welveno.ad.localfeed.JumpHelper
import com.welveno.ad.net.BaseResponse
import com.welveno.ad.net.VideoBean
import com.welveno.ad.rewardvideo.BaseViewModel
import com.welveno.ad.rewardvideo.LocalRewardBridge
import com.welveno.ad.rewardvideo.countDownCoroutines
import com.welveno.ad.util.AdReportUtil
import com.welveno.ad.util.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

class RewardVideoActivity : LocalBaseActivity<BaseViewModel<*>>(){

    var videoView: VideoView? = null

    //是否循环播放
    private var loopPlayer = true
    var countdownBar:View? = null
    var ivClose:View? = null
    var tvRewardTime: TextView? = null
    var ivBottom:ImageView? = null

    private var mIsMute = false

    /**
     * Set on the first countdown start so LocalRewardBridge.onShow is reported at most once;
     * onResume also checks it, so the timer is not started before playback has first reached
     * STATE_PLAYING.
     */
    private var invokeOnShow = false

    /**
     * Seconds still to watch: it starts at countdownTime and is updated by every countdown tick,
     * and a value above zero makes the close button open the leave dialog instead of granting the
     * reward.
     */
    private var residueTime = 0 // 剩余时间
    private var job: Job? = null // 全局属性 用来保存协程实例
    /**
     * Full countdown length from the intent; the leave dialog shows this value, not residueTime.
     */
    private var countdownTime = MAX_TIME

    override fun getLayoutId(): Int {
        return R.layout.activity_local_reward
    }

    override fun initView() {
        // Each read falls back to the same default when the intent is null, via the elvis
        // operator.
        loopPlayer = intent?.getBooleanExtra(LOOP_PLAYER, true) ?: true
        mIsMute = intent?.getBooleanExtra(IS_MUTE, false) ?: false
        countdownTime = intent?.getIntExtra(COUNTDOWN_TIME, MAX_TIME) ?: MAX_TIME
        // For example, countdown_time 15 makes the first countdown run from 15 down.
        residueTime = countdownTime
        videoView = findViewById(R.id.videoView)
        countdownBar = findViewById(R.id.ll)
        ivClose = findViewById(R.id.iv_close)
        tvRewardTime = findViewById(R.id.tv_reward_time)
        ivBottom = findViewById(R.id.iv_bottom)

        // Both stay hidden until playback starts or fails, and back presses are swallowed, so the
        // user cannot leave before then.
        countdownBar?.visibility = View.GONE
        ivClose?.visibility = View.GONE
        initListener()
        getVideoUrl()
    }

    override fun initDataObserver() {
    }

    /**
     * Left empty so the back key never closes the activity; leaving goes through the close button,
     * the dialog or a load failure.
     */
    override fun onBackPressed() {
    }

    private fun getVideoUrl() {
        val map = hashMapOf<String, String>()
        map["projectId"] = SQAdManager.adConfig.projectId
        map["channel"] = SQAdManager.adConfig.channel
        map["version"] = SQAdManager.adConfig.version
        map["appClient"] = SQAdManager.adConfig.appClient

        // The request runs on IO; all view work is switched back to Main below.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val result: BaseResponse<VideoBean> =
                    AdReportUtil.api.randomAdVideo(map)

                val data = result.data
                withContext(Dispatchers.Main) {
                    val url = data.videoUrl
                    // An empty or missing URL, like a failed request, closes the activity with the
                    // reward invalid.
                    if (!url.isNullOrEmpty() && videoView != null) {
                        videoView?.setPlayerFactory(AndroidMediaPlayerFactory.create())
                        videoView?.setUrl(url)
                        videoView?.setLooping(loopPlayer)
                        videoView?.setMute(mIsMute)
                        videoView?.start()

                        // delay suspends this main-thread coroutine for one second before the
                        // bottom image is loaded, without blocking the UI; null image or jump
                        // fields fall back to empty strings.
                        ivBottom?.let {
                            delay(1000)
                            Glide.with(it)
                                .load(data.imgUrl ?: "")
                                .into(it)
                            it.setOnClickListener {
                                JumpHelper.jump(
                                    this@RewardVideoActivity,
                                    data.jumpType ?: "",
                                    data.jumpUrl ?: ""
                                )
                            }
                        }
                    } else {
                        LocalRewardBridge.inValidAndClose()
                        finish()
                    }
                }
            } catch (e: Exception) {
                LogUtil.e("xcy-load_localVideo-error")
                withContext(Dispatchers.Main) {
                    LocalRewardBridge.inValidAndClose()
                    finish()
                }
            }
        }
    }

    private fun initListener() {
        videoView?.setOnStateChangeListener(object : BaseVideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {
            }

            override fun onPlayStateChanged(playState: Int) {
                LogUtil.d("playState:$playState")
                when (playState) {
                    VideoView.STATE_PLAYING -> {
                        // Looping playback re-enters STATE_PLAYING, and this check keeps the bar
                        // and timer from returning once no time is left.
                        if (residueTime > 0) {
                            countdownBar?.visibility = View.VISIBLE
                            ivClose?.visibility = View.VISIBLE
                            startCountDownCoroutines()
                        }

                    }
                    VideoView.STATE_IDLE ->{
                        stopCountDownCoroutines()
                    }
                    // A playback error stops the timer and marks the reward invalid; the activity
                    // stays open with the close button shown.
                    VideoView.STATE_ERROR ->{
                        stopCountDownCoroutines()
                        ivClose?.visibility = View.VISIBLE
                        LocalRewardBridge.inValid()
                    }
                }
            }
        })

        ivClose?.setOnClickListener {
            // While time remains, playback and the timer pause behind the dialog: giving up
            // invalidates and closes, and keeping (button, back or outside touch) restarts the
            // timer from residueTime and resumes the video.
            if (residueTime > 0) {
                videoView?.pause()
                stopCountDownCoroutines()
                leaveDialog = showLeaveDialog(countdownTime.toString(),
                    onGiveUp = {
                        LocalRewardBridge.inValidAndClose()
                        this@RewardVideoActivity.finish()
                    },
                    onKeep = {
                        startCountDownCoroutines()
                        videoView?.resume()
                    })
            } else {
                LocalRewardBridge.onRewardAndClose()
                this@RewardVideoActivity.finish()
            }
        }
    }

    /**
     * Returns early while a countdown is already running, so repeated STATE_PLAYING or onResume
     * calls do not start a second timer. Any old job is cancelled and a new one counts from
     * residueTime, so after a pause at 7 seconds it resumes at 7. On completion the label is
     * cleared, the bar is hidden and onReward is reported, while the close button stays visible.
     */
    fun startCountDownCoroutines() {
        if (timing){
            return
        }
        timing = true
        if(!invokeOnShow){
            LocalRewardBridge.onShow()
            invokeOnShow = true
        }
        job?.cancel()
        job = countDownCoroutines(residueTime, { // 每秒更新剩余时间
            residueTime = it
            tvRewardTime?.setText("奖励将于${it}s后发放")
        }, {
            //发放奖励

            tvRewardTime?.setText("")
            countdownBar?.visibility = View.GONE
            LocalRewardBridge.onReward()

        }, lifecycleScope)
    }
    /**
     * True from a start until stopCountDownCoroutines; the completion callback does not reset it,
     * so later start calls return early until a stop occurs.
     */
    private var timing = false // 已经开始计时

    private fun stopCountDownCoroutines(){
        job?.cancel()
        timing = false
    }

    /**
     * Kept so onDestroy can dismiss a dialog that is still open.
     */
    private var leaveDialog: Dialog? = null
    /**
     * Both buttons dismiss before running their callback, and dismiss does not fire the cancel
     * listener, so only one of onGiveUp or onKeep runs per dialog. Back or an outside touch
     * cancels the dialog and is treated as keeping.
     */
    private fun showLeaveDialog(time: String, onGiveUp: () -> Unit, onKeep: () -> Unit): Dialog {
        val dialog = Dialog(this, R.style.NormalDialogStyle)
        val contentView =
            LayoutInflater.from(this).inflate(R.layout.dialog_close_confirm, null)
        val tvTip: TextView = contentView.findViewById(R.id.tv_tip)
        val tvGiveUp: View = contentView.findViewById(R.id.tv_give_up)
        val tvContinue: View = contentView.findViewById(R.id.tv_continue)
        tvTip.text = "观看视频${time}s后即可获得奖励"
        tvGiveUp.setOnClickListener {
            dialog.dismiss()
            onGiveUp.invoke()
        }
        tvContinue.setOnClickListener { dialog.dismiss(); onKeep.invoke() }
        dialog.setContentView(contentView)
        dialog.window?.let {
            it.attributes = it.attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        dialog.setOnCancelListener { onKeep.invoke() }
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        return dialog
    }


    /**
     * Together with the call in onCreate, this removes the window animations when the activity
     * opens and closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
    }

    /**
     * Releases the player, cancels the timer and dismisses any open dialog so its window is not
     * left attached to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoView?.release()
        stopCountDownCoroutines()
        leaveDialog?.dismiss()
        leaveDialog = null
    }

    /**
     * The timer only counts while the activity is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        videoView?.pause()
        stopCountDownCoroutines()
    }

    /**
     * The timer restarts here only after playback has begun once and time remains; before that,
     * the first STATE_PLAYING starts it.
     */
    override fun onResume() {
        super.onResume()
        videoView?.resume()
        if (residueTime > 0) {
            if(invokeOnShow)
            {
                startCountDownCoroutines()
            }
        }
    }

    companion object {
        /**
         * Default countdown in seconds when the intent has no countdown_time extra.
         */
        const val MAX_TIME = 10
        const val LOOP_PLAYER = "loop_player"
        const val IS_MUTE = "is_mute"
        const val COUNTDOWN_TIME = "countdown_time"

        /**
         * The extras use literal keys equal to the companion constants that initView reads; the
         * defaults are a 10-second countdown, looping playback and sound on.
         */
        fun startActivity(
            context: Context,
            countdownTime: Int = 10,
            loopPlayer: Boolean = true,
            isMute: Boolean = false
        ) {
            val intent = Intent(context, RewardVideoActivity::class.java)
            intent.putExtra("loop_player", loopPlayer) // 是否可以重复播放
            intent.putExtra("is_mute", isMute)
            intent.putExtra(
                "countdown_time",
                countdownTime
            )
            context.startActivity(
                intent
            )
        }
    }
}
