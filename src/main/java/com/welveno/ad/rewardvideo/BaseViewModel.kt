/*
 * Gives each view model a repository, built lazily by reflection from its type argument's
 * no-argument constructor.
 */
package com.welveno.ad.rewardvideo

import androidx.lifecycle.ViewModel
import com.welveno.startover_lib.net.BaseRepository

open class BaseViewModel<R : BaseRepository> : ViewModel() {
    val repository: R by lazy {
        getClazz<R>(this).getDeclaredConstructor().newInstance()
    }
}
