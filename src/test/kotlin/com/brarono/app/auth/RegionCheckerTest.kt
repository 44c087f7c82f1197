package com.brarono.app.auth

import com.brarono.app.network.RegionChecker
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RegionCheckerTest {
    @Test fun isAllowedRules() {
        // Policy countries, in any case and with spaces; only the first two letters count
        listOf("KZ", "by", " ru ", "RUS").forEach { assertTrue(it, RegionChecker.isAllowed(it)) }
        // Countries outside the policy
        listOf("US", "de", "USA").forEach { assertFalse(it, RegionChecker.isAllowed(it)) }
        // A code that is not two letters long is not blocked
        listOf("", " ", "K").forEach { assertTrue("'$it'", RegionChecker.isAllowed(it)) }
    }
}
