package consulting.helix.pads

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SmokeTest : AppTest() {
    @Test
    fun opensHome() {
        waitFor("Hello, Sam")
    }
}
