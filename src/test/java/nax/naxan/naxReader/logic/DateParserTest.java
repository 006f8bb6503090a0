/*
 * Tests DateParser on the two feed date standards with their zone offsets honoured, and on the
 * app's own day-first text read in the local zone. Anything it cannot read in full yields null.
 */
package nax.naxan.naxReader.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The date formats feeds and the app's own stored text come in. */
public class DateParserTest {
    private final DateParser parser = new DateParser();
    private static final Date NOON_UTC = new Date(1749556800000L); // 2025-06-10 12:00:00 UTC

    @Test
    public void readsRfc822AndIso8601InTheirZones() {
        assertEquals(NOON_UTC, parser.parse("Tue, 10 Jun 2025 12:00:00 GMT"));
        // 14:00 at +0200 is 12:00 UTC, the same instant as the GMT line.
        assertEquals(NOON_UTC, parser.parse("Tue, 10 Jun 2025 14:00:00 +0200"));
        assertEquals(NOON_UTC, parser.parse("10 Jun 2025 12:00:00 GMT"));
        assertEquals(NOON_UTC, parser.parse("2025-06-10T12:00:00Z"));
        assertEquals(NOON_UTC, parser.parse("2025-06-10T14:00:00+02:00"));
        assertEquals(new Date(NOON_UTC.getTime() + 123), parser.parse("2025-06-10T12:00:00.123Z"));
    }

    @Test
    public void readsTheAppsOwnTextInTheLocalZone() throws Exception {
        // SimpleDateFormat without a zone set uses the default zone, so the expected value is
        // local noon.
        Date local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2025-06-10 12:00:00");
        assertEquals(local, parser.parse("10.06.2025 12:00:00"));
    }

    @Test
    public void unreadableTextGivesNull() {
        assertNull(parser.parse(null));
        assertNull(parser.parse(""));
        assertNull(parser.parse("yesterday"));
        // Text after a valid date makes the whole string unreadable.
        assertNull(parser.parse("2025-06-10T12:00:00Z and more"));
    }
}
