/*
 * Stand-in for the IM vendor SDK's CommandMessage ("RC:CmdMsg"), written for this project.
 * In-memory stand-in, not the vendor's code. A command is a name plus a data string (the app uses
 * a numeric command id as the name and JSON as the data). Not kept in history (flag 0).
 * Wire form: UTF-8 JSON {"name": "...", "data": "..."}.
 */
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

@MessageTag(value = "RC:CmdMsg", flag = 0)
public class CommandMessage extends MessageContent {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String name;
    private String data;

    public static CommandMessage obtain(String name, String data) {
        CommandMessage message = new CommandMessage();
        message.name = name;
        message.data = data;
        return message;
    }

    protected CommandMessage() {
    }

    /**
     * Reads the form written by encode(); bytes that are not such JSON give null name and data.
     */
    public CommandMessage(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, UTF_8));
            name = json.isNull("name") ? null : json.getString("name");
            data = json.isNull("data") ? null : json.getString("data");
        } catch (JSONException | RuntimeException e) {
            name = null;
            data = null;
        }
    }

    public CommandMessage(Parcel in) {
        name = in.readString();
        data = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name == null ? JSONObject.NULL : name);
            json.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            return new byte[0];
        }
        return json.toString().getBytes(UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(data);
    }

    public static final Parcelable.Creator<CommandMessage> CREATOR = new Parcelable.Creator<CommandMessage>() {
        @Override
        public CommandMessage createFromParcel(Parcel source) {
            return new CommandMessage(source);
        }

        @Override
        public CommandMessage[] newArray(int size) {
            return new CommandMessage[size];
        }
    };

    @Override
    public String toString() {
        return "CommandMessage{name=" + name + ", data=" + data + "}";
    }
}
