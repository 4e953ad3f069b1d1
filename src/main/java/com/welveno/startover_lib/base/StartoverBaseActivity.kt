/*
 * Base activity that sends every ad call to its own AdHelper and passes start ads between
 * activities through AdSessionState. Leaving through finish or back marks a start ad as pending,
 * and the next activity to resume clears the flag and shows one. Subclasses adjust this through
 * three open hooks. onCreate attaches the activity to the helper before super.onCreate and before
 * any optional start ad.
 */
package com.welveno.startover_lib.base

import android.content.res.Resources
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.welveno.ad.SQAdManager
import unnamed.AdHelper
import unnamed.AdHost
import unnamed.AdSessionState
import unnamed.AdSlot

abstract class StartoverBaseActivity : AppCompatActivity(), AdHost {
    open fun isStartAdEnabled(): Boolean = false
    open fun shouldSkipExitAd(): Boolean = false
    open fun onReturnFromBackground() {}
    @JvmField
    val adHelper = AdHelper()

    /**
     * Pins fontScale to 1.0 on every lookup so system text size does not change layouts; a scale
     * of 1.3 is reset to 1.0, while 1.0 skips the update.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = resources.configuration
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    /**
     * Records before super.finish() whether the next resumed activity owes a start ad: it does
     * unless this activity skips its exit ad.
     */
    override fun finish() {
        AdSessionState.setPending(!shouldSkipExitAd())
        super.finish()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Applies the same pending rule as finish to back presses.
        AdSessionState.setPending(!shouldSkipExitAd())
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()

        if (AdSessionState.isPending()) {
            // Clears the flag before showing, so one pending ad shows only once even if onResume
            // runs again.
            AdSessionState.setPending(false)
            showStartAd({}, {}, {})
        }

        // The isFromBack flag is only read here and is never reset.
        if (SQAdManager.isFromBack) {
            onReturnFromBackground()
        }
    }

    override fun releaseAd() {
        adHelper.releaseAd()
    }

    override fun loadNativeAd(
        viewGroup: ViewGroup?,
        adControl: AdSlot?,
        from: String,
        isCheck: Boolean,
        hasBack: Boolean
    ) {
        adHelper.loadNativeAd(viewGroup, adControl, from, isCheck, hasBack)
    }

    override fun showRewardAd(
        verify: Boolean,
        onShow: () -> Unit,
        onReward: () -> Unit,
        inValid: () -> Unit,
        always: () -> Unit,
        isSilent: Boolean
    ) {
        adHelper.showRewardAd(
            verify,
            onShow,
            onReward,
            inValid,
            always,
            isSilent
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the helper already holds this activity when a start ad is
        // requested below.
        attachActivity(this)
        super.onCreate(savedInstanceState)
        if (isStartAdEnabled()) {
            showStartAd({}, {}, {})
        }
    }

    override fun attachActivity(activity: StartoverBaseActivity) {
        adHelper.attachActivity(activity)
    }

    override fun showStartAd(
        onShow: () -> Unit,
        onClose: () -> Unit,
        onLoaded: () -> Unit,
    ) {
        adHelper.showStartAd(onShow, onClose, onLoaded)
    }
}
