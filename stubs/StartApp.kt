package com.brarono.app.stubs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.telephony.TelephonyManager
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import com.brarono.app.MainActivity
import com.brarono.app.network.ApiConfig
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (not part of `mvn test`; see README.md): the backend stand-in on 127.0.0.1,
 * the app pointed at it, a SIM country for the region gate, then MainActivity under Robolectric.
 * Prints the texts of the first screen (the region gate) and of the one it opens, and saves each
 * as target/start-app-1.png and start-app-2.png.
 *
 *     mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val compose = createAndroidComposeRule<MainActivity>()

    private val host = TestRule { base, _ ->
        object : org.junit.runners.model.Statement() {
            override fun evaluate() {
                val stub = BackendStub().start()
                println("Backend stand-in: ${stub.baseUrl}")
                try {
                    val context = ApplicationProvider.getApplicationContext<Context>()
                    ApiConfig.set(context, stub.baseUrl)
                    shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimCountryIso("kz")
                    base.evaluate()
                } finally {
                    stub.stop()
                }
            }
        }
    }

    @get:Rule val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }

    /** Prints the texts on screen and saves the screen as target/<name>.png. */
    private fun snapshot(name: String) {
        compose.waitForIdle()
        println("Screen texts ($name):")
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        // compose's captureToImage() times out under Robolectric here (its forced redraw never
        // comes), so the window is drawn into a bitmap with Robolectric's native graphics.
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    @Test fun start() {
        // the first screen: the region gate, until it decides
        compose.waitUntil(20_000) { shows("Регион подтверждён") || shows("Регион не поддерживается") }
        snapshot("start-app-1")
        // then the screen it opens (login, as no session is stored)
        if (shows("Регион подтверждён")) {
            compose.waitUntil(20_000) { !shows("Регион подтверждён") }
            snapshot("start-app-2")
        }
    }
}
