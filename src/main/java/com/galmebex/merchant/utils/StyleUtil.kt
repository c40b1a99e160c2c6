/*
 * Switches status bar text and icons between dark and light by trying vendor-specific hooks first
 * and the platform flag last. statusBarLightMode tries the MIUI extra flag and then the Flyme
 * layout flag. Both are reached by reflection, and on other ROMs they fail, are caught and return
 * false. The code then falls back to the system-UI light status bar flag on Android 6.0 and later,
 * or to painting the bar with the theme's primary colour on 5.x. The return code tells the caller
 * which path took effect.
 */
package com.galmebex.merchant.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.galmebex.merchant.R

object StyleUtil {

    /**
     * 设置状态栏文字及图标的深浅色
     *
     * @param activity 需要设置的界面
     * @param dark     是否把状态栏文字及图标颜色设置为暗色
     * @return 1 为MIUI，2 为Flyme，3 为系统API，0 为未设置
     */
    fun statusBarLightMode(activity: Activity, dark: Boolean): Int {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The vendor hooks run before the system API, so once the MIUI path succeeds the Flyme
            // and standard paths are never reached.
            if (setMIUIStatusBarLightMode(activity, dark)) {
                return 1
            } else if (flymeSetStatusBarLightMode(window, dark)) {
                return 2
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val decorView = window.decorView
                    if (dark) {
                        setLightStatusBar(decorView)
                    } else {
                        clearLightStatusBar(decorView)
                    }
                    return 3
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Android 5.x has no light status bar flag, so dark is ignored here and the
                    // bar is coloured with colorPrimary; this still reports 3.
                    window.statusBarColor = ColorUtil.getAttributeColor(activity, R.attr.colorPrimary)
                    return 3
                }
            }
        }
        // Below KitKat, or on 4.4 without a vendor hook, nothing is changed.
        return 0
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为暗色
     * @return boolean 成功执行返回true
     */
    private fun flymeSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                // The flag constant is static, hence the null receiver; meizuFlags is an instance
                // field read from this window's own LayoutParams.
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                value = if (dark) {
                    value or bit
                } else {
                    value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // Assigning the attributes back is what makes the window apply the changed flags.
                window.attributes = lp
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * 设置MIUI状态栏文字及图标的深浅色
     *
     * @param dark 是否把状态栏文字及图标颜色设置为深色
     * @return boolean 返回是否成功
     */
    private fun setMIUIStatusBarLightMode(activity: Activity, dark: Boolean): Boolean {
        var result = false
        val window = activity.window
        if (window != null) {
            val clazz = window.javaClass
            try {
                var darkModeFlag = 0
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                // The field is static, so the object passed to getInt is not used.
                darkModeFlag = field.getInt(layoutParams)
                val extraFlagMethod = clazz.getMethod(
                    "setExtraFlags", Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                // setExtraFlags takes the new bits and then the mask of bits to change; passing
                // the flag as both sets dark text, and passing 0 with the flag clears it.
                if (dark) {
                    extraFlagMethod.invoke(window, darkModeFlag, darkModeFlag) //黑色字体
                } else {
                    extraFlagMethod.invoke(window, 0, darkModeFlag) //清除黑色字体
                }
                result = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //同时使用系统API设置
                    if (dark) {
                        // This assignment replaces all system UI flags instead of adding to them,
                        // so other flags on the decor view are lost; the light branch sets them
                        // all to zero.
                        activity.window.decorView.systemUiVisibility =
                            (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    } else {
                        activity.window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_VISIBLE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * 设置状态栏深色浅色切换
     * android6.0 以上版本直接调用提供的api
     */
    private fun setLightStatusBar(decorView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var systemUi = decorView.systemUiVisibility
            // OR-ing keeps the existing flags; for example, LAYOUT_STABLE (0x100) plus
            // LIGHT_STATUS_BAR (0x2000) gives 0x2100.
            systemUi = systemUi or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = systemUi
        }
    }

    private fun clearLightStatusBar(decorView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var systemUi = decorView.systemUiVisibility
            // AND-ing with the inverted bit removes only the light status bar flag, so 0x2100
            // becomes 0x100.
            systemUi = systemUi and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            decorView.systemUiVisibility = systemUi
        }
    }
}
