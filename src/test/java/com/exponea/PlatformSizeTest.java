package com.exponea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** PlatformSize.parse and asString. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSizeTest {

    @Test
    public void parsesUnitsAndWritesThemBack() throws IOException {
        // "dip" is accepted as an alias and parses to the same unit as "dp".
        assertEquals(new PlatformSize(TypedValue.COMPLEX_UNIT_DIP, 12f), PlatformSize.Companion.parse("12dp"));
        assertEquals(new PlatformSize(TypedValue.COMPLEX_UNIT_DIP, 4f), PlatformSize.Companion.parse("4dip"));
        // Surrounding spaces are trimmed. A leading minus sign and a leading dot are both
        // accepted.
        assertEquals(new PlatformSize(TypedValue.COMPLEX_UNIT_SP, 14.5f), PlatformSize.Companion.parse(" 14.5sp "));
        assertEquals(new PlatformSize(TypedValue.COMPLEX_UNIT_PX, -3f), PlatformSize.Companion.parse("-3px"));
        assertEquals(new PlatformSize(TypedValue.COMPLEX_UNIT_MM, 0.5f), PlatformSize.Companion.parse(".5mm"));
        // asString writes the float back, not the input text, so "12dp" comes back as "12.0dp".
        assertEquals("12.0dp", PlatformSize.Companion.parse("12dp").asString());
        assertEquals("1.5in", PlatformSize.Companion.parse("1.5in").asString());
        assertEquals("10.0pt", PlatformSize.Companion.parse("10pt").asString());
    }

    @Test
    public void blankIsNullAndOtherTextThrows() throws IOException {
        // Blank and null input give null. A number without a unit, a unit without a number, an
        // unknown unit and a malformed number all throw IOException.
        assertNull(PlatformSize.Companion.parse("  "));
        assertNull(PlatformSize.Companion.parse(null));
        for (String text : new String[] {"12", "dp", "12 parsecs", "1.2.3dp"}) {
            try {
                PlatformSize.Companion.parse(text);
                fail(text);
            } catch (IOException expected) {
            }
        }
    }
}
