/*
 * Hosts the main Compose screen, themed from the view model's light-theme flag, and maps the
 * screen's callbacks to Android actions. Choosing an app opens the detail activity with the app as
 * an "app" extra, and messages appear as long toasts. Update offers open a dialog whose confirm
 * button hands version, URL and hash back to the view model. Each resume is also reported to the
 * view model.
 */
package com.zendazo.personal

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.content.Intent
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zendazo.personal.presentation.mainlist.MainRoute
import com.zendazo.personal.presentation.mainlist.MainViewModel
import com.zendazo.personal.presentation.theme.LinkaHubTheme

class MainActivity : AppCompatActivity() {

    /**
     * Activity-scoped view model obtained through viewModels(), so it survives configuration
     * changes and is shared by the Compose tree and the dialog.
     */
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Collected as state so the whole tree recomposes when the flag flips; dark theme is
            // simply its negation.
            val isLightTheme by viewModel.isLightTheme.collectAsState()
            LinkaHubTheme(darkTheme = !isLightTheme) {
                MainRoute(
                    viewModel = viewModel,
                    onOpenAppDetails = { app ->
                        val intent = Intent(this@MainActivity, AppDetailActivity::class.java)
                        intent.putExtra("app", app)
                        startActivity(intent)
                    },
                    onShowSnackbar = { message ->
                        Toast.makeText(this@MainActivity, message, Toast.LENGTH_LONG).show()
                    },
                    onShowUpdateDialog = { version, apkUrl, sha256 ->
                        showUpdateDialog(version, apkUrl, sha256)
                    },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including after the detail activity or the
        // dialog's follow-up closes.
        viewModel.onResumed()
    }

    private fun showUpdateDialog(newVersion: String, apkUrl: String, sha256: String) {
        // Inflated without a parent because the dialog supplies the container through setView.
        val view = layoutInflater.inflate(R.layout.dialog_update, null)
        val txtVersionDetail: TextView = view.findViewById(R.id.txtUpdateVersion)
        val txtMessage: TextView = view.findViewById(R.id.txtUpdateMessage)
        val btnUpdateNow: MaterialButton = view.findViewById(R.id.btnUpdateNow)
        val btnClose: ImageButton = view.findViewById(R.id.btnDialogClose)

        txtVersionDetail.text = getString(R.string.update_version_label, newVersion)
        txtMessage.text = getString(R.string.update_message)

        // Not cancelable, so back presses and outside taps are ignored and only the two buttons
        // close it.
        val dialog = MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_ZendaZo_Dialog)
            .setView(view)
            .setCancelable(false)
            .create()

        // Dismisses first, then passes the same version, URL and hash it was shown with; the close
        // button only dismisses and reports nothing.
        btnUpdateNow.setOnClickListener {
            dialog.dismiss()
            viewModel.confirmStoreUpdate(newVersion, apkUrl, sha256)
        }
        btnClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
        // Clearing the window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }
}
