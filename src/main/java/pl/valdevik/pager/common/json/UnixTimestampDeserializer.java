/*
 * Jackson deserializer that turns a JSON number of Unix seconds into a Date.
 */
package pl.valdevik.pager.common.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class UnixTimestampDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
        long seconds = jsonParser.getLongValue();
        // Zero maps to null; any other value is converted from seconds to milliseconds, e.g. 90
        // gives a Date 90000 ms after the epoch.
        if(seconds == 0) {
            return null;
        }
        long millis = TimeUnit.SECONDS.toMillis(seconds);
        return new Date(millis);
    }
}
