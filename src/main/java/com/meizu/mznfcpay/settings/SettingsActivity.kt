/*
 * Builds a settings screen inside a fragment: the activity only sets its layout and up button,
 * then places SettingsFragment in the container. The fragment loads its preferences in onCreate.
 * In onActivityCreated it looks them up by key, attaches listeners for the version check, the
 * double-click launch switch and the push switch, and starts an automatic update check. onResume
 * reloads the double-click state and the card summaries so that changes made elsewhere appear on
 * return. Update results reach UpdateListener, which moves to the UI thread and writes to the
 * versionPreference field set in onActivityCreated.
 */
package com.meizu.mznfcpay.settings

import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import android.text.TextUtils
import com.meizu.cloud.pushsdk.PushManager
import com.meizu.common.preference.SwitchPreference
import com.meizu.mznfcpay.R
import com.meizu.mznfcpay.common.log.Logger
import com.meizu.mznfcpay.common.util.NfcUtils
import com.meizu.mznfcpay.dialog.NetworkErrorDialog
import com.meizu.mznfcpay.job.JobManager
import com.meizu.mznfcpay.settings.widget.RedDotTextViewPreference
import com.meizu.mznfcpay.stats.StatsTracker
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity
import com.meizu.mznfcpay.util.ActivityUtils2
import com.meizu.mznfcpay.util.DefaultCardManager
import com.meizu.mznfcpay.util.DeviceUtils
import com.meizu.mznfcpay.util.FlymeFeature
import com.meizu.mznfcpay.util.QuickPayManager
import com.meizu.update.UpdateController
import com.meizu.update.UpdateInfo
import com.meizu.update.component.UpdateResultCallback
import flyme.support.v7.app.AppCompatActivity

/**
 * Settings page: quick pay and default cards, double-click launch,
 * push messages and version update.
 */
class SettingsActivity : AbsMeizuPayActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils2.setStatusBarTransparent(this)
        // The layout has to be set before the transaction below, because it supplies the
        // R.id.container view that the fragment goes into.
        setContentView(R.layout.activity_dummy_fragment)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // replace removes every fragment already in the container, so after recreation a restored
        // fragment is swapped out and only one SettingsFragment remains.
        fragmentManager.beginTransaction()
                .replace(R.id.container, SettingsFragment.newInstance())
                .commit()
    }

    override fun getPageName(): String { return "page_settings" }

    class SettingsFragment : PreferenceFragment() {

        /**
         * Both lateinit fields are assigned in onActivityCreated and read in onResume and
         * UpdateListener, so those readers depend on onActivityCreated having run first.
         */
        private lateinit var versionPreference : RedDotTextViewPreference
        private lateinit var doubleTabLaunchPreference : SwitchPreference

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Loading the XML here lets the findPreference lookups in onActivityCreated succeed;
            // their casts assume each key maps to the stated preference type.
            addPreferencesFromResource(R.xml.pref_settings)
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)

            // hide default card settings when nfc is not supported
            val defaultCardPreference = findPreference(getString(R.string.pref_key_default_card)) as PreferenceScreen
            // Without NFC the default-card entry is removed, and updateCardSummaries returns
            // before it would look that entry up again.
            if (!NfcUtils.isNfcSupported(activity)) {
                preferenceScreen.removePreference(defaultCardPreference)
            }

            // set version name
            // handling version updates
            versionPreference =
                    findPreference(getString(R.string.pref_key_update)) as RedDotTextViewPreference
            // The fixed version string stays until an update result replaces the summary.
            versionPreference.summary = getString(R.string.settings_current_version,
                    "5.1.9")
            versionPreference.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    // A tap with a network runs a manual check with manualCheck set to true, so a
                    // no-update result shows the "latest version" text instead of the current
                    // version.
                    if (DeviceUtils.isNetworkAvailable(activity)) {
                        UpdateController.checkUpdate(activity, UpdateListener(true), 0L, true)
                        return true
                    }
                    // show network error dialog if network is not available
                    if (activity is AppCompatActivity) {
                        NetworkErrorDialog.showFragment((activity as AppCompatActivity)
                                .supportFragmentManager)
                    }
                    // When offline, the error dialog appears only if the host is an
                    // AppCompatActivity, and the click is reported as not handled.
                    return false
                }
            })

            // handling double-click launch setting
            doubleTabLaunchPreference = findPreference(
                    getString(R.string.pref_key_double_tab_launch)) as SwitchPreference
            // The home-key label is used when isShellFingerprintKey is true, otherwise the
            // power-button label; the same label fills both the title and the summary format.
            val keyName = getString(if (FlymeFeature.INSTANCE.isShellFingerprintKey()) {
                R.string.double_click_key_home
            } else {
                R.string.double_click_key_power_button
            })
            doubleTabLaunchPreference.title = getString(R.string.pref_double_tab_launch_title,
                    keyName)
            doubleTabLaunchPreference.summary = getString(R.string.pref_double_tab_launch_summary,
                    keyName)
            doubleTabLaunchPreference.setOnPreferenceChangeListener(object :
                    Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    // Stats are recorded before the outcome is known, and the switch changes only
                    // if the enable or disable call returns true; false keeps the old checked
                    // state.
                    val enabled = newValue as Boolean
                    StatsTracker.getInstance().trackDoubleTabLaunch(enabled)
                    return if (enabled) {
                        DeviceUtils.enableHomeDoubleClick(activity)
                    } else {
                        DeviceUtils.disableHomeDoubleClick(activity)
                    }
                }
            })

            // handling push switcher
            val pushPreference = findPreference(getString(
                    R.string.pref_key_push_through_message)) as SwitchPreference
            pushPreference.setOnPreferenceChangeListener(object :
                    Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    // Offline, the change is refused, so the switch keeps its state and no stats
                    // are recorded.
                    if (!DeviceUtils.isNetworkAvailable(activity)) {
                        if (activity is AppCompatActivity) {
                            NetworkErrorDialog.showFragment((activity as AppCompatActivity)
                                    .supportFragmentManager)
                        }
                        return false
                    }

                    val enable = newValue as Boolean
                    // stats: switchPushNotification
                    StatsTracker.getInstance().trackPushNotificationSwitch(enable)

                    val pushId = PushManager.getPushId(activity)
                    // A missing or empty push id refuses the change, so the switch never shows a
                    // state that was not requested.
                    if (TextUtils.isEmpty(pushId)) {
                        Logger.forTag("SettingsActivity").e("pushId is empty. push switcher toggle failed")
                        return false
                    }

                    val appId = getString(R.string.COM_MEIZU_UPDATE_KEY_APPID)
                    val appKey = getString(R.string.COM_MEIZU_UPDATE_KEY_APPKEY)
                    // Returning true accepts the new switch state as soon as switchPush is called,
                    // without depending on its outcome.
                    PushManager.switchPush(activity, appId, appKey, pushId, 0, enable)
                    return true
                }
            })

            // checking for new version
            UpdateController.checkUpdate(activity, UpdateListener(false), 0L, false)
        }

        /**
         * The double-click switch is read again on every resume because the system setting can
         * change while this screen is away.
         */
        override fun onResume() {
            super.onResume()

            // refresh the switch from the current double-click setting
            doubleTabLaunchPreference.setChecked(DeviceUtils.isHomeDoubleClickEnabled(activity),
                        true)

            // update card name summary
            updateCardSummaries()
        }

        /**
         * Pending jobs tagged LockScreenSettingJob are cancelled whenever the fragment is
         * destroyed, including during recreation.
         */
        override fun onDestroy() {
            super.onDestroy()
            // cancel pending lock screen setting jobs
            JobManager.getInstance().cancelJobsByTag("LockScreenSettingJob")
        }

        private fun updateCardSummaries() {
            // getString and findPreference need an attached activity, so the method does nothing
            // once the fragment is detached.
            if (activity == null || isDetached) return

            // quick pay card
            val quickPayPreference = findPreference(getString(R.string.pref_key_pay_card)) as PreferenceScreen
            val quickPayCard = QuickPayManager.getDefaultCard()
            // With no quick pay card the summary shows the empty-state text; otherwise it shows
            // that card's name.
            quickPayPreference.summary = if (quickPayCard == null) {
                getString(R.string.defaultcard_settings_empty)
            } else {
                quickPayCard.cardName
            }

            // When NFC is unsupported the default-card entry was removed, so findPreference would
            // return null and the non-null cast would fail.
            if (!NfcUtils.isNfcSupported(activity)) {
                return
            }

            // default tap card
            val defaultCardPreference = findPreference(getString(R.string.pref_key_default_card)) as PreferenceScreen
            val defaultCardManager = DefaultCardManager.getInstance()
            val defaultCard = defaultCardManager.getDefaultCard()
            defaultCardPreference.summary = if (defaultCard == null) {
                getString(R.string.defaultcard_settings_empty)
            } else {
                defaultCard.cardName
            }
        }

        /**
         * As an inner class it can reach activity, isAdded and versionPreference; manualCheck
         * tells a user tap apart from the automatic check started in onActivityCreated.
         */
        inner class UpdateListener(private val manualCheck: Boolean) : UpdateResultCallback {
            override fun onResult(code: Int, info: UpdateInfo?) {
                // A result without info, or one that arrives after the activity is gone, is
                // dropped.
                if (activity == null || info == null) { return }
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        // The fragment state is checked again here because it can change between
                        // posting the Runnable and running it.
                        if (!isAdded || activity.isDestroyed || activity.isFinishing) {
                            return
                        }

                        // For example, code 0 with mExistsUpdate true and mVersionName "6.0.0"
                        // puts "6.0.0" into the new-version summary and passes manualCheck on to
                        // tryShowUpdate.
                        if (code == 0 && info.mExistsUpdate) {
                            versionPreference.show()
                            versionPreference.summary =
                                    getString(R.string.settings_new_version_available,
                                            info.mVersionName)
                            UpdateController.tryShowUpdate(activity, null, info, false, manualCheck)
                        } else {
                            versionPreference.hide()
                            // A nonzero code or no update lands here: the automatic check shows
                            // the current version, while a manual check shows the latest-version
                            // text.
                            val version = if (!manualCheck) {
                                getString(R.string.settings_current_version,
                                        "5.1.9")
                            } else {
                                // manual check: report that the current version is the latest
                                getString(R.string.settings_latest_version)
                            }
                            versionPreference.summary = version
                        }
                    }
                })
            }
        }

        companion object {
            fun newInstance(): SettingsFragment {
                val fragment = SettingsFragment()
                // An empty Bundle is attached, so the arguments are never null even though nothing
                // is stored in them.
                fragment.arguments = Bundle()
                return fragment
            }
        }
    }

    companion object
}
