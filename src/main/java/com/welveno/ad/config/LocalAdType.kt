/*
 * The kinds of self-served ad; LocalSplashManager checks SPLASH.
 */
package com.welveno.ad.config

enum class LocalAdType {
    SPLASH, INSERT, VIDEO, FEED
}
