package com.brarono.app

import android.app.Application
import androidx.work.Configuration

/** Lets WorkManager initialise on first use where androidx.startup's provider does not run. */
class TourneyApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()
}
