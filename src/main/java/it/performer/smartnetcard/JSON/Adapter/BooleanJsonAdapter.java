/*
 * A Gson type adapter that maps loosely typed server flags to Boolean: null stays null, JSON
 * booleans pass through, and strings and numbers are read as text.
 */
package it.performer.smartnetcard.JSON.Adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a flag sent as "1"/"0", a number or a boolean; writes it back as "1"/"0".
 */
public class BooleanJsonAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null)
            out.nullValue();
        else
            out.value(value ? "1" : "0");
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN)
            return in.nextBoolean();

        // nextString also accepts number tokens, so 1 and 1.0 arrive here as text.
        String value = in.nextString().trim();
        if (value.equalsIgnoreCase("true"))
            return true;
        try {
            // Examples: "1" and " 2.5 " give true; "0" and "0.0" give false; "false" or "yes" fail
            // to parse and give false.
            return Double.parseDouble(value) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
