package com.tornetra.animal_elimination.base

import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Base of the app's activities: beforeContentView runs before the layout from getLayoutId is set,
 * init after it.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun init(savedInstanceState: Bundle?)

    open fun beforeContentView() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeContentView()
        setContentView(getLayoutId())
        init(savedInstanceState)
    }

    fun toast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    fun toast(@StringRes resId: Int) {
        toast(getString(resId))
    }

    /**
     * The first fragment of the given class, also looked for inside child fragment managers such
     * as the nav host's. Null when there is none.
     */
    fun <T : Fragment> getFragment(clazz: Class<T>): T? = findFragment(supportFragmentManager, clazz)

    private fun <T : Fragment> findFragment(manager: FragmentManager, clazz: Class<T>): T? {
        for (fragment in manager.fragments) {
            if (clazz.isInstance(fragment)) return clazz.cast(fragment)
            findFragment(fragment.childFragmentManager, clazz)?.let { return it }
        }
        return null
    }
}
