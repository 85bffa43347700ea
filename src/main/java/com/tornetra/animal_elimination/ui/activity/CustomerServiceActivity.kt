/*
 * Shows the customer service layout under its own toolbar, set as the action bar, whose Up arrow
 * finishes the activity.
 */
package com.tornetra.animal_elimination.ui.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.base.BaseActivity

/**
 * Customer service page: how to reach support. Up closes it.
 */
class CustomerServiceActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_customer_service

    override fun init(savedInstanceState: Bundle?) {
        // The toolbar becomes the action bar first, so the next line has one to configure.
        setSupportActionBar(findViewById<Toolbar>(R.id.tb_customer_service))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Every item counts as handled, not only Up.
        return true
    }
}
