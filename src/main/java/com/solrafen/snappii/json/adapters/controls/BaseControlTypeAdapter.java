/*
 * Template for reading one control object from JSON. read handles a JSON null, asks the subclass
 * for an empty control, then walks the object's keys. Seven shared keys are set here, and each
 * other key is offered to the subclass's readControl, with the value skipped when the subclass
 * declines it.
 */
package com.solrafen.snappii.json.adapters.controls;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiFrame;

import java.io.IOException;

public abstract class BaseControlTypeAdapter<CONTROL extends SnappiiButton> extends TypeAdapter<CONTROL> {
    private static final String NAME_CONTROL_TYPE = "controlType";
    private static final String NAME_CONTROL_ID = "controlId";
    private static final String NAME_FRAME = "frame";
    private static final String NAME_PDF_FRAME = "pdfFrame";
    private static final String NAME_IMAGE_URL = "imageUrl";
    private static final String NAME_AUTO_MOVE_OTHER_CONTROL = "autoMoveOtherControlToFillSpace";
    private static final String NAME_TABLE_INPUT_ID = "tableInputId";

    @Override
    public void write(JsonWriter out, CONTROL value) throws IOException {

    }

    /**
     * Shared with subclasses through getGson for nested frames, themes, colors and booleans.
     */
    private final Gson gson;

    public BaseControlTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    protected Gson getGson() {
        return gson;
    }

    @Override
    public CONTROL read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CONTROL control = createControl();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case NAME_CONTROL_TYPE: {
                    control.setControlTypeConfig(in.nextString());
                    break;
                }
                case NAME_CONTROL_ID: {
                    control.setControlId(in.nextString());
                    break;
                }
                case NAME_FRAME: {
                    // Frames are nested objects, so they are handed to Gson instead of being read
                    // field by field.
                    control.setFrame(gson.<SnappiiFrame>fromJson(in, SnappiiFrame.class));
                    break;
                }
                case NAME_PDF_FRAME: {
                    control.setPdfFrame(gson.<SnappiiFrame>fromJson(in, SnappiiFrame.class));
                    break;
                }
                case NAME_IMAGE_URL: {
                    control.setImageUrl(in.nextString());
                    break;
                }
                case NAME_AUTO_MOVE_OTHER_CONTROL: {
                    control.setAutoMoveIfHidden(getGson().<Boolean>fromJson(in, boolean.class));
                    break;
                }
                case NAME_TABLE_INPUT_ID: {
                    control.setTableInputId(in.nextString());
                    break;
                }

                default: {
                    // readControl must consume the value exactly when it returns true. Consuming
                    // nothing and returning false lets skipValue step over the value; any other
                    // mix leaves the reader out of step with the next key.
                    if (!readControl(name, in, control)) {
                        in.skipValue();
                    }
                    break;
                }
            }
        }
        in.endObject();
        return control;
    }

    /**
     * Called once per read; the returned object is filled in and returned, so it should be a new
     * instance each time.
     */
    protected abstract CONTROL createControl();

    protected abstract boolean readControl(String name, JsonReader in, CONTROL control) throws IOException;
}
