/*
 * A started service that, on every start command, creates its low-importance notification channel
 * and moves itself to the foreground with a fixed notification. The companion helpers start and
 * stop it from any context.
 */
package com.torsavio.module.business.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.torsavio.module.business.R

/**
 * Keeps the app in the foreground, with its notification, while the main screen works.
 */
class ForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists only updates its name, so each start command
        // can repeat this step.
        manager.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.str_foreground_service))
            .build()
        startForeground(1, notification)
        // START_STICKY asks the system to recreate the service after it is killed; the restart may
        // deliver a null intent, which this method does not read.
        return START_STICKY
    }

    companion object {
        private const val CHANNEL = "foreground"

        fun startService(context: Context) {
            context.startService(Intent(context, ForegroundService::class.java))
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, ForegroundService::class.java))
        }
    }
}
