/*
 * Kryo serializer for TradeLockSettings that writes a "kryo" tag followed by six fields in a fixed
 * order and reads them back in that same order. Each read starts from a new default object and
 * checks eof before every field, so a shorter stream fills only its leading fields.
 */
package cn.com.ralvilix.f.l.quotecache;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class TradeLockSettingsSerializer extends Serializer {

	@Override
	public final Object read(final Kryo kryo, final Input input, final Class type) {
		final TradeLockSettings result = new TradeLockSettings();
		// The tag is read only when input.eof() is false. Any tag other than "kryo" returns an
		// object holding only defaults.
		if (!input.eof()) {
			final String tag = input.readString();
			if (tag == null || !tag.equals("kryo")) {
				return result;
			}
		}
		// The order must match write; a stream holding the tag and two booleans ends after
		// lockOnBackground, leaving screenLockMinutes at "5".
		if (!input.eof()) result.timeoutLockEnabled = input.readBoolean();
		if (!input.eof()) result.lockOnBackground = input.readBoolean();
		if (!input.eof()) result.screenLockMinutes = input.readString();
		if (!input.eof()) result.patternLockEnabled = input.readBoolean();
		if (!input.eof()) result.lockPattern = input.readString();
		if (!input.eof()) result.patternTrailVisible = input.readBoolean();
		
		return result;
	}

	@Override
	public final void write(final Kryo kryo, final Output output, final Object object) {
		final TradeLockSettings obj = (TradeLockSettings) object;
		output.writeString("kryo");
		output.writeBoolean(obj.timeoutLockEnabled);
		output.writeBoolean(obj.lockOnBackground);
		output.writeString(obj.screenLockMinutes);
		output.writeBoolean(obj.patternLockEnabled);
		output.writeString(obj.lockPattern);
		output.writeBoolean(obj.patternTrailVisible);
	}
}
