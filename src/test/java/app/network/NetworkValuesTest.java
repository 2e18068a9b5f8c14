/*
 * Checks two network value types. A Result built by its factory carries exactly one of a value or
 * an error. ChannelSettings and ResponseErrorException define equals and hashCode over all their
 * fields. Each test builds instances directly and compares them, and no network call is made.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.callback.Result;
import app.network.channel.ChannelSettings;

@RunWith(RobolectricTestRunner.class)
public class NetworkValuesTest {

    @Test
    public void resultHoldsEitherValueOrError() {
        Result<String> success = Result.FACTORY.success("ok");
        assertEquals("ok", success.getValue());
        assertNull(success.getError());
        Exception error = new ResponseErrorException(500, "Server Error", null);
        Result<String> failure = Result.FACTORY.failure(error);
        // The failure must hand back the exact exception object it was given, not an equal one,
        // and its value must read as null.
        assertSame(error, failure.getError());
        assertNull(failure.getValue());
    }

    @Test
    public void equalityCoversEveryField() {
        ChannelSettings channel = new ChannelSettings("default", 3, false, true, true, false);
        ChannelSettings same = new ChannelSettings("default", 3, false, true, true, false);
        assertEquals(channel, same);
        assertEquals(channel.hashCode(), same.hashCode());
        // Only the last flag differs here, so equals must compare every boolean and not just the
        // name.
        assertNotEquals(channel, new ChannelSettings("default", 3, false, true, true, true));
        assertNotEquals(channel, new ChannelSettings("alerts", 3, false, true, true, false));
        assertNotEquals(channel.hashCode(), new ChannelSettings("default", 4, false, true, true, false).hashCode());

        ResponseErrorException error = new ResponseErrorException(404, null, null);
        assertEquals(error, new ResponseErrorException(404, null, null));
        assertEquals(error.hashCode(), new ResponseErrorException(404, null, null).hashCode());
        assertNotEquals(error, new ResponseErrorException(404, null, "body"));
        assertNotEquals(error, new ResponseErrorException(404, "Not Found", null));
        // An anonymous subclass with identical fields must still be unequal, so equality requires
        // the same runtime class.
        assertNotEquals(error, new ResponseErrorException(404, null, null) { });
    }
}
